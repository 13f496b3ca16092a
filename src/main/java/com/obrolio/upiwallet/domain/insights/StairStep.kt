package com.obrolio.upiwallet.domain.insights

/** One step of a [buildStairSteps] staircase. */
data class StairStep(
    /** Category label, or `null` when the slice has none. */
    val label: String?,
    val startRad: Float,
    val endRad: Float,
    /** Normalized 0..1 — the block's top height; biggest spend = 1. */
    val height01: Float,
)
