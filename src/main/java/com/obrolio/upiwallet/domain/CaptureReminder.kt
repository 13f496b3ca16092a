package com.obrolio.upiwallet.domain

/**
 * Pure policy for the "capture is paused" reminder.
 *
 * This object only answers questions such as "should we notify right now?". It holds no
 * Android types, so every state can be unit-tested.
 */
object CaptureReminder {

    /**
     * Everything one read of the listener state produced.
     */
    data class PauseRead(
        val paused: Boolean,
        val running: Boolean,
        val listedUnboundSince: Long,
        /**
         * Listed but unbound for at least the grace period.
         */
        val stuck: Boolean = false,
    )

    /**
     * Anchor an outage's start.
     *
     * Service unbound with a captured instant    EXACT    unboundAt
     * Otherwise, seen-ON in 1..now               AFTER    lastSeenOnAt
     * Otherwise                                  UNKNOWN  now (placeholder)
     */
    fun outageStart(
        serviceBound: Boolean,
        unboundAt: Long,
        lastSeenOnAt: Long,
        now: Long,
    ): OutageStart = when {
        /**
         * An exact unbind instant wins over the last seen-ON time.
         */
        !serviceBound && unboundAt > 0 -> OutageStart(unboundAt, SinceKind.EXACT)
        /**
         * A zero or future lastSeenOnAt falls through to UNKNOWN.
         */
        lastSeenOnAt in 1..now -> OutageStart(lastSeenOnAt, SinceKind.AFTER)
        else -> OutageStart(now, SinceKind.UNKNOWN)
    }

    /**
     * Reads whether capture is paused.
     *
     * When the service flag is off, or the listener is not listed, capture counts as paused.
     * A listed but unbound listener only counts as paused (and stuck) once it has stayed that
     * way for [graceMs]; an out-of-range [listedUnboundSince] restarts that clock at [now].
     */
    fun pausedState(
        bound: Boolean,
        listed: Boolean,
        serviceBoundFlag: Boolean,
        listedUnboundSince: Long,
        now: Long,
        graceMs: Long = LISTED_UNBOUND_GRACE_MS,
    ): PauseRead {
        // Paused even when bound, but running still reports the real binding.
        if (!serviceBoundFlag) return PauseRead(paused = true, running = bound, listedUnboundSince = 0L)
        if (bound) return PauseRead(paused = false, running = true, listedUnboundSince = 0L)
        if (!listed) return PauseRead(paused = true, running = false, listedUnboundSince = 0L)
        // Zero, negative or future values restart the clock at now, so the first read of an outage
        // is never stuck.
        val since = if (listedUnboundSince in 1..now) listedUnboundSince else now
        val stuck = now - since >= graceMs
        return PauseRead(paused = stuck, running = false, listedUnboundSince = since, stuck = stuck)
    }

    /**
     * The delay after which [read] needs a second look.
     *
     * A listed-but-unbound read that is neither paused nor running, and whose
     * [PauseRead.listedUnboundSince] differs from [previousSince], can still turn into a pause
     * once the grace window elapses, so it gets a follow-up just past that point.
     *
     * Returns null for any other read. The margin keeps the follow-up past the threshold
     * instead of racing it.
     */
    fun graceFollowUpDelayMs(
        previousSince: Long,
        read: PauseRead,
        now: Long,
        graceMs: Long = LISTED_UNBOUND_GRACE_MS,
    ): Long? {
        val s = read.listedUnboundSince
        // Only the listed-but-unbound branch of pausedState yields unpaused, not running and a
        // nonzero since. Requiring a since unlike previousSince keeps the same window from being
        // scheduled again.
        val indecisive = !read.paused && !read.running && s != 0L && s != previousSince
        // Worked example: with since 60,000 ms before now and the 300,000 ms grace, the delay is
        // 240,000 + 5,000 = 245,000 ms. A window that has already elapsed coerces to 0, so only
        // the margin remains.
        return if (indecisive) (s + graceMs - now).coerceAtLeast(0L) + GRACE_FOLLOW_UP_MARGIN_MS
        else null
    }

    /**
     * Whether to notify, clear, or hold, given the current [paused] flag, when the pause was
     * recorded and when we last notified.
     *
     * - not onboarded → CLEAR if any reminder state exists, else NONE.
     * - paused with no recorded pause yet → NOTIFY.
     * - paused and [intervalMs] elapsed since the last notification → NOTIFY.
     * - not paused with a recorded pause → CLEAR.
     */
    fun decide(
        paused: Boolean,
        pausedSince: Long,
        lastNotifiedAt: Long,
        now: Long,
        intervalMs: Long = INTERVAL_MS,
        onboarded: Boolean = true,
    ): ReminderAction {
        // Not onboarded never notifies, even while paused.
        if (!onboarded) return if (pausedSince == 0L && lastNotifiedAt == 0L) ReminderAction.NONE
            else ReminderAction.CLEAR

        // Checked before the interval test, so the first notification of a pause ignores any
        // earlier lastNotifiedAt.
        if (paused && pausedSince == 0L) return ReminderAction.NOTIFY
        // A lastNotifiedAt of 0 makes the gap as large as now, so it notifies.
        if (paused && now - lastNotifiedAt >= intervalMs) return ReminderAction.NOTIFY
        if (paused) return ReminderAction.NONE
        return if (pausedSince != 0L) ReminderAction.CLEAR else ReminderAction.NONE
    }

    /** How often the reminder repeats while capture is paused. */
    const val INTERVAL_MS = 5 * 60 * 60_000L // 5 h

    /**
     * How long "listed but unbound" must last before it counts as a real outage rather than
     * a rebind in progress.
     */
    const val LISTED_UNBOUND_GRACE_MS = 5 * 60_000L // 5 minutes

    /** Extra delay added to a grace follow-up so it lands past the grace boundary. */
    const val GRACE_FOLLOW_UP_MARGIN_MS = 5_000L
}
