package com.obrolio.upiwallet.parse.sms

/** When the payment behind an SMS happened. */
object SmsTiming {
    /** Timestamps later than now by more than this are treated as a wrong clock. */
    private const val FUTURE_SKEW_MS = 5 * 60_000L

    /** Older than this is taken as a wrong clock rather than a late SMS. */
    private const val MAX_AGE_MS = 7 * 24 * 60 * 60_000L

    /**
     * The earliest plausible part timestamp (the service-centre time of the first part), or [now]
     * when no part carries one.
     */
    fun eventTime(partTimestamps: List<Long>, now: Long): Long =
        partTimestamps.filter { it > 0 && it in (now - MAX_AGE_MS)..(now + FUTURE_SKEW_MS) }
            .minOrNull()?.coerceAtMost(now) ?: now
}
