package com.obrolio.upiwallet.domain.insights

/**
 * The cities the map can render, looked up by coordinates or by slug.
 */
object Cities {
    /**
     * Also the city bySlug returns for any unrecognised slug.
     */
    val MADURAI = MappedCity("madurai", "Madurai", GeoPoint(9.9195, 78.1193), GeoBounds(9.85, 78.06, 9.99, 78.20))
    val CHENNAI = MappedCity("chennai", "Chennai", GeoPoint(13.0418, 80.2341), GeoBounds(12.95, 80.15, 13.18, 80.32))
    val BENGALURU = MappedCity("bengaluru", "Bengaluru", GeoPoint(12.9716, 77.5946), GeoBounds(12.88, 77.52, 13.06, 77.72))

    /**
     * Order matters: cityFor and bySlug take the first match, so a point inside overlapping bounds
     * goes to the earlier city.
     */
    val ALL: List<MappedCity> = listOf(MADURAI, CHENNAI, BENGALURU)

    /** The city whose bounds contain [lat]/[lng], or null when the point is outside [ALL]. */
    fun cityFor(lat: Double, lng: Double): MappedCity? = ALL.firstOrNull { it.bounds.contains(lat, lng) }

    /**
     * The full record for a stored slug, or Madurai for anything unrecognised.
     */
    fun bySlug(slug: String): MappedCity = ALL.firstOrNull { it.slug == slug } ?: MADURAI
}
