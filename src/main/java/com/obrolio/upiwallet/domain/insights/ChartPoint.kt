package com.obrolio.upiwallet.domain.insights

/** One point on the chart — the amount within a single bucket. */
data class ChartPoint(
    val bucketStartMs: Long,
    val amountPaise: Long,
    val xLabel: String,
)
