package com.obrolio.upiwallet.domain.insights

import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.util.prettyName
import java.time.ZoneId
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A latitude/longitude pair in degrees. */
data class GeoPoint(val lat: Double, val lng: Double)

/** A lat/lng box; both edges are inside. */
data class GeoBounds(val minLat: Double, val minLng: Double, val maxLat: Double, val maxLng: Double) {
    fun contains(lat: Double, lng: Double): Boolean = lat in minLat..maxLat && lng in minLng..maxLng

    /** Position inside the box as 0..1 fractions: x grows east, y grows south (screen order). */
    fun toUnit(lat: Double, lng: Double): MapPoint = MapPoint(
        ((lng - minLng) / (maxLng - minLng)).toFloat(),
        ((maxLat - lat) / (maxLat - minLat)).toFloat(),
    )
}

/** A point on the map's plane, in whatever space its producer documents. */
data class MapPoint(val x: Float, val y: Float)

/** One located payment on the map. */
data class MapTxn(
    val id: String,
    val amountPaise: Long,
    val payee: String?,
    val timestampEvent: Long,
    val lat: Double,
    val lng: Double,
)

/**
 * Payments made close together. [point] is the cluster's 0..1 position inside the city bounds
 * (see [GeoBounds.toUnit]); the screen hands copies with screen-pixel points to the hit tests.
 */
data class MapCluster(
    val center: GeoPoint,
    val point: MapPoint,
    val totalPaise: Long,
    val txns: List<MapTxn>,
) {
    val count: Int get() = txns.size
}

/** What the spending map shows for a period. */
sealed interface MapData {
    /** Location is off, or no spend row in the period carries a location. */
    data object Empty : MapData

    /**
     * The [city] holding most located payments, their [clusters] (biggest spend first), and how
     * many located payments fell [outside] that city's bounds.
     */
    data class Located(val city: MappedCity, val clusters: List<MapCluster>, val outside: Int) : MapData
}

/** Payments whose rounded fixes lie within this many degrees (~330 m) of a cluster's first fix join it. */
private const val CLUSTER_DEG = 0.003

/** Stored fixes are rounded to about this many metres. */
private const val ROUNDING_M = 110.0

private const val METRES_PER_DEG = 111_320.0

/**
 * Groups the period's located spend rows (see [isSpend]) into clusters in the city holding most
 * of them. With location off, or nothing located, [MapData.Empty]. When every located row lies
 * outside all [Cities], the city nearest to the latest one is shown with no clusters.
 */
fun buildMapData(
    txns: List<TransactionEntity>,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    period: InsightsPeriod,
    now: Long,
    locationEnabled: Boolean,
    customStart: Long?,
    customEnd: Long?,
    zone: ZoneId = ZoneId.systemDefault(),
): MapData {
    if (!locationEnabled) return MapData.Empty
    val window = periodWindow(period, now, customStart, customEnd, zone)
    val located = txns.filter {
        isSpend(it, ownVpas, ownNames) && window.contains(it.timestampEvent) &&
            it.latRounded != null && it.lngRounded != null
    }.sortedBy { it.timestampEvent }
    if (located.isEmpty()) return MapData.Empty
    val byCity = located.groupBy { Cities.cityFor(it.latRounded!!, it.lngRounded!!) }
    val city = byCity.entries.filter { it.key != null }.maxByOrNull { it.value.size }?.key
        ?: located.last().let { t ->
            Cities.ALL.minBy { c -> sq(c.center.lat - t.latRounded!!) + sq(c.center.lng - t.lngRounded!!) }
        }
    val inCity = byCity[city].orEmpty()
    return MapData.Located(city, cluster(inCity, city.bounds), located.size - inCity.size)
}

/** Greedy clustering in time order: each row joins the first cluster whose seed is near enough. */
private fun cluster(rows: List<TransactionEntity>, bounds: GeoBounds): List<MapCluster> {
    val groups = ArrayList<Pair<GeoPoint, MutableList<MapTxn>>>()
    for (t in rows) {
        val m = MapTxn(t.id, t.amountPaise, t.payeeName.prettyName() ?: t.payeeVpa, t.timestampEvent, t.latRounded!!, t.lngRounded!!)
        val g = groups.firstOrNull { (seed, _) -> sq(seed.lat - m.lat) + sq(seed.lng - m.lng) <= CLUSTER_DEG * CLUSTER_DEG }
        if (g != null) g.second += m else groups += GeoPoint(m.lat, m.lng) to mutableListOf(m)
    }
    return groups.map { (_, members) ->
        val center = GeoPoint(members.map { it.lat }.average(), members.map { it.lng }.average())
        MapCluster(center, bounds.toUnit(center.lat, center.lng), members.sumOf { it.amountPaise }, members)
    }.sortedByDescending { it.totalPaise }
}

/** The place sheet for [cluster]: its centre, a radius covering every member fix, and the total. */
fun placeSheetOf(cluster: MapCluster): PlaceSheet {
    val c = cluster.center
    val kx = cos(Math.toRadians(c.lat))
    val spread = cluster.txns.maxOfOrNull { sqrt(sq(it.lat - c.lat) + sq((it.lng - c.lng) * kx)) * METRES_PER_DEG } ?: 0.0
    return PlaceSheet(c.lat, c.lng, spread + ROUNDING_M, cluster.totalPaise, cluster.txns)
}

/**
 * Turns a screen-space pan into the flat map's frame when the map is drawn turned by [yawRad],
 * so the map follows the finger.
 */
fun flatPanDelta(panX: Float, panY: Float, yawRad: Float): MapPoint {
    val c = cos(yawRad)
    val s = sin(yawRad)
    return MapPoint(panX * c + panY * s, -panX * s + panY * c)
}

/**
 * Where a flat-map point ([x], [y]) is drawn at tilt [t] (0 flat .. 1 full 3D): turned by
 * [yawRad] about ([cx], [cy]) and squashed vertically. At tilt 0 with no yaw it stays put.
 */
fun project3D(x: Float, y: Float, t: Float, cx: Float, cy: Float, yawRad: Float): MapPoint {
    val dx = x - cx
    val dy = y - cy
    val c = cos(yawRad)
    val s = sin(yawRad)
    return MapPoint(cx + dx * c - dy * s, cy + (dx * s + dy * c) * (1f - 0.55f * t))
}

/** Height in px of a cluster's 3D bar: grows with tilt, at least 8% of [maxHeightPx] when upright. */
fun barHeight(totalPaise: Long, maxSum: Long, maxHeightPx: Float, t: Float): Float =
    maxHeightPx * t * (0.08f + 0.92f * (totalPaise.toFloat() / maxSum.coerceAtLeast(1L)))

private fun sq(d: Double) = d * d
