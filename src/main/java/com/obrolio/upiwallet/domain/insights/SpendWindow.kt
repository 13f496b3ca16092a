package com.obrolio.upiwallet.domain.insights

/** Half-open epoch window `[startMs, endMs)`. */
data class SpendWindow(
    val startMs: Long,
    val endMs: Long,
) {
    /**
     * Excluding endMs lets adjacent windows count each timestamp exactly once.
     */
    fun contains(timestampEvent: Long): Boolean = timestampEvent >= startMs && timestampEvent < endMs
}
