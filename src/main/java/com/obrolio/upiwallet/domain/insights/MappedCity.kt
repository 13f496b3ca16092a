package com.obrolio.upiwallet.domain.insights

/** A city on the map: its [center] and geographic [bounds]. */
data class MappedCity(
    val slug: String,
    val displayName: String,
    val center: GeoPoint,
    val bounds: GeoBounds,
)
