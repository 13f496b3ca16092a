package com.obrolio.upiwallet.domain.insights

/** A named place at a lat/lng. */
data class CityLabel(val name: String, val lat: Double, val lng: Double)
