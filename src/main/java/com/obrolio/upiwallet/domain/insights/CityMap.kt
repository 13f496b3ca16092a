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
