package com.obrolio.upiwallet.domain.insights

import kotlin.math.PI

const val STAIR_MIN_HEIGHT = 0.16f

/**
 * Lays out the staircase: each step's arc width is proportional to its category's
 * share of the total (the arcs together span a full turn from [originRad]), and each
 * step's height is proportional to its spend relative to the biggest one, with a
 * floor of [STAIR_MIN_HEIGHT]. Slices without positive spend are dropped; steps are
 * ordered descending by spend.
 *
 * Returns an empty list when no slice has positive spend.
 */
fun buildStairSteps(slices: List<CategorySlice>, originRad: Float = (-PI / 2).toFloat()): List<StairStep> {
    // Sorting descending makes the first slice the peak and puts the largest step first.
    val live = slices.filter { it.spentPaise > 0L }.sortedByDescending { it.spentPaise }
    if (live.isEmpty()) return emptyList()
    // Always positive, because the empty check above removed every non-positive slice.
    val total = live.sumOf { it.spentPaise }.toFloat()
    val peak = live.first().spentPaise.toFloat()
    var cursor = originRad
    val out = ArrayList<StairStep>(live.size)
    for (s in live) {
        // A 25% share sweeps π/2, and all sweeps add up to a full turn.
        val sweep = (s.spentPaise / total) * 2f * PI.toFloat()
        // Half the peak's spend gives 0.16 + 0.5·0.84 = 0.58, and the peak itself reaches 1.
        val height01 = STAIR_MIN_HEIGHT + (s.spentPaise / peak) * (1f - STAIR_MIN_HEIGHT)
        out += StairStep(s.label, cursor, cursor + sweep, height01)
        cursor += sweep
    }
    return out
}
