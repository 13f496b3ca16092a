package com.obrolio.upiwallet.domain

import com.obrolio.upiwallet.util.DateTime

/**
 * Capture-liveness signal.
 *
 *  - [lastQualifiedAt]  — time of the newest payment recorded off the screen
 *    (0 or less when none has been recorded).
 *  - [unmatchedBankDebits] — bank payments seen since then that were not
 *    seen on screen.
 *  - [lastUnmatchedAt] — time of the newest such unmatched bank payment.
 */
data class CaptureLiveness(
    val lastQualifiedAt: Long,
    val unmatchedBankDebits: Int,
    val lastUnmatchedAt: Long,
) {
    /** e.g. "Last payment recorded 11 minutes ago". */
    fun label(now: Long): String = when {
        // Zero or negative means nothing recorded, so DateTime.ago is never called with an unset
        // time.
        lastQualifiedAt <= 0 -> "No payment recorded yet"
        else -> "Last payment recorded ${DateTime.ago(lastQualifiedAt, now)}"
    }

    /** Null when every bank debit found its payment — no dark-capture warning. */
    fun unmatchedLabel(): String? {
        val n = unmatchedBankDebits
        if (n <= 0) return null
        // With no recorded payment there is no point to count from, so the wording says "so far"
        // instead.
        val since = if (lastQualifiedAt > 0) "since then" else "so far"
        return if (n == 1)
            "1 bank payment $since wasn't seen on screen"
        else
            "$n bank payments $since weren't seen on screen"
    }
}
