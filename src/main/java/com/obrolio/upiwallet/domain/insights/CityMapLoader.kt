package com.obrolio.upiwallet.domain.insights

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the base map of a city from the bundled asset `maps/<slug>.json`: center `[lat, lng]`,
 * bounds `[minLat, minLng, maxLat, maxLng]`, roads and water as flat `[lat, lng, lat, lng, …]`
 * polylines, labels as `{name, lat, lng}` and the attribution text.
 */
object CityMapLoader {
    /** The city's base map, or null when there is no asset for [slug] or it does not parse. */
    suspend fun load(ctx: Context, slug: String): CityMap? = withContext(Dispatchers.IO) {
        runCatching {
            parse(ctx.assets.open("maps/$slug.json").bufferedReader().use { it.readText() })
        }.getOrNull()
    }

    /** Just the place labels of [slug]'s map, or null when the map does not load. */
    suspend fun loadLabels(ctx: Context, slug: String): List<CityLabel>? = load(ctx, slug)?.labels

    internal fun parse(json: String): CityMap {
        val o = JSONObject(json)
        val c = o.getJSONArray("center")
        val b = o.getJSONArray("bounds")
        val labels = o.getJSONArray("labels")
        return CityMap(
            city = o.getString("city"),
            center = GeoPoint(c.getDouble(0), c.getDouble(1)),
            bounds = GeoBounds(b.getDouble(0), b.getDouble(1), b.getDouble(2), b.getDouble(3)),
            roads = lines(o.optJSONArray("roads")),
            water = lines(o.optJSONArray("water")),
            labels = (0 until labels.length()).map {
                val l = labels.getJSONObject(it)
                CityLabel(l.getString("name"), l.getDouble("lat"), l.getDouble("lng"))
            },
            attribution = o.optString("attribution"),
        )
    }

    private fun lines(a: JSONArray?): List<DoubleArray> =
        if (a == null) emptyList() else (0 until a.length()).map { i ->
            val line = a.getJSONArray(i)
            DoubleArray(line.length()) { line.getDouble(it) }
        }
}
