package com.obrolio.upiwallet.domain.insights

/** A bottom-sheet payload: all the txns folded into one fix, and their total spend. */
data class PlaceSheet(
    val centerLat: Double,
    val centerLng: Double,
    val accuracyM: Double,
    val totalPaise: Long,
    val members: List<MapTxn>,
) {
	/** Number of transactions folded into this fix. */
	val count: Int get() = members.size
}
