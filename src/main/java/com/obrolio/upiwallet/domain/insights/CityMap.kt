package com.obrolio.upiwallet.domain.insights

/**
 * Base map for one city: its center and bounds, road and water polylines, place labels and the
 * attribution text.
 */
data class CityMap(
    val city: String,
    val center: GeoPoint,
    val bounds: GeoBounds,
    val roads: List<DoubleArray>,
    val water: List<DoubleArray>,
    val labels: List<CityLabel>,
    val attribution: String,
)

/** Name of the label closest to [lat]/[lng] by squared degree distance, or null when there are none. */
fun nearestLabel(labels: List<CityLabel>, lat: Double, lng: Double): String? {
    if (labels.isEmpty()) return null
    var best = labels[0]
    // Squared distance ranks labels the same as true distance, so no square root is needed.
    var bestD = (best.lat - lat) * (best.lat - lat) + (best.lng - lng) * (best.lng - lng)
    for (i in labels.indices) {
        val l = labels[i]
        val d = (l.lat - lat) * (l.lat - lat) + (l.lng - lng) * (l.lng - lng)
        // Strict comparison keeps the earlier label on equal distance, so ties follow list order.
        if (bestD > d) { bestD = d; best = l }
    }
    return best.name
}

fun nearestLabel(city: CityMap, lat: Double, lng: Double): String? = nearestLabel(city.labels, lat, lng)
