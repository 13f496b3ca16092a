package com.obrolio.upiwallet.domain

import android.content.Context
import android.content.SharedPreferences
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.obrolio.upiwallet.util.Permissions
import com.obrolio.upiwallet.work.ReconcileWorker
import java.util.concurrent.TimeUnit

/**
 * Notices when screen capture stops. The service reports bound/unbound here; the readers combine
 * that with the system's list of enabled accessibility services through
 * [CaptureReminder.pausedState]. State lives in SharedPreferences so it outlives the process.
 */
object CaptureWatch {
    private const val PREFS = "capture_watch"
    private const val K_FLAG = "service_flag"
    private const val K_EVER_BOUND = "ever_bound"
    private const val K_UNBOUND_AT = "unbound_at"
    private const val K_LAST_ON = "last_seen_on_at"
    private const val K_LISTED_SINCE = "listed_unbound_since"
    private const val K_PAUSED_SINCE = "paused_since"
    private const val K_NOTIFIED_AT = "last_notified_at"
    private const val K_UNMATCHED = "unmatched_bank_debits"
    private const val K_LAST_UNMATCHED = "last_unmatched_at"

    /** Unique work name of the one-time sweep after a listed-but-unbound grace window. */
    const val GRACE_FOLLOW_UP = "capture_grace_follow_up"

    /** The service is bound in this process right now (the persisted flag may outlive it). */
    @Volatile
    private var bound = false

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Called by the service from onServiceConnected. */
    fun onServiceBound(ctx: Context, now: Long = System.currentTimeMillis()) {
        bound = true
        prefs(ctx).edit().putBoolean(K_FLAG, true).putBoolean(K_EVER_BOUND, true)
            .putLong(K_UNBOUND_AT, 0L).putLong(K_LAST_ON, now).putLong(K_LISTED_SINCE, 0L).apply()
    }

    /** Called by the service from onUnbind / onDestroy. */
    fun onServiceUnbound(ctx: Context, now: Long = System.currentTimeMillis()) {
        bound = false
        prefs(ctx).edit().putBoolean(K_FLAG, false).putLong(K_UNBOUND_AT, now).apply()
    }

    /** A payment was seen on screen: the bank debits missed so far are no longer news. */
    fun noteQualified(ctx: Context) {
        prefs(ctx).edit().putInt(K_UNMATCHED, 0).apply()
    }

    /** A bank debit that looks screen-paid found no screen capture. */
    fun noteUnmatchedBankDebit(ctx: Context, now: Long = System.currentTimeMillis()) {
        val p = prefs(ctx)
        p.edit().putInt(K_UNMATCHED, p.getInt(K_UNMATCHED, 0) + 1).putLong(K_LAST_UNMATCHED, now).apply()
    }

    /** Bank debits noted since the last payment seen on screen. */
    fun unmatchedBankDebits(ctx: Context): Int = prefs(ctx).getInt(K_UNMATCHED, 0)

    /** The user has had screen capture on at least once. */
    fun everBound(ctx: Context): Boolean = prefs(ctx).getBoolean(K_EVER_BOUND, false)

    fun isPaused(ctx: Context, now: Long = System.currentTimeMillis()): Boolean = read(ctx, now).paused

    /** Listed as enabled but not bound for longer than the grace period. */
    fun isStuck(ctx: Context, now: Long = System.currentTimeMillis()): Boolean = read(ctx, now).stuck

    /** One read of the listener state; keeps the listed-but-unbound clock in prefs. */
    fun read(ctx: Context, now: Long = System.currentTimeMillis()): CaptureReminder.PauseRead {
        val p = prefs(ctx)
        val stored = p.getLong(K_LISTED_SINCE, 0L)
        val read = CaptureReminder.pausedState(
            bound = bound,
            listed = Permissions.isA11yEnabled(ctx),
            serviceBoundFlag = p.getBoolean(K_FLAG, false),
            listedUnboundSince = stored,
            now = now,
        )
        if (read.listedUnboundSince != stored) p.edit().putLong(K_LISTED_SINCE, read.listedUnboundSince).apply()
        // A new listed-but-unbound window gets one more sweep just past its grace, so a stuck
        // service shows as paused then rather than at the next periodic sweep.
        CaptureReminder.graceFollowUpDelayMs(stored, read, now)?.let { delay ->
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                GRACE_FOLLOW_UP, ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<ReconcileWorker>().setInitialDelay(delay, TimeUnit.MILLISECONDS).build(),
            )
        }
        return read
    }

    /** When the current outage began, as well as it is known. */
    fun outageStart(ctx: Context, now: Long = System.currentTimeMillis()): OutageStart {
        val p = prefs(ctx)
        return CaptureReminder.outageStart(bound, p.getLong(K_UNBOUND_AT, 0L), p.getLong(K_LAST_ON, 0L), now)
    }

    /**
     * The reminder's tick: reads the state, asks [CaptureReminder.decide] and records what the
     * caller is about to do (post on NOTIFY, cancel on CLEAR).
     */
    fun tick(ctx: Context, onboarded: Boolean, now: Long = System.currentTimeMillis()): ReminderAction {
        val paused = read(ctx, now).paused
        val p = prefs(ctx)
        if (!paused) p.edit().putLong(K_LAST_ON, now).apply()
        val pausedSince = p.getLong(K_PAUSED_SINCE, 0L)
        val action = CaptureReminder.decide(paused, pausedSince, p.getLong(K_NOTIFIED_AT, 0L), now, onboarded = onboarded)
        when (action) {
            ReminderAction.NOTIFY -> p.edit()
                .putLong(K_PAUSED_SINCE, if (pausedSince == 0L) outageStart(ctx, now).at else pausedSince)
                .putLong(K_NOTIFIED_AT, now).apply()
            ReminderAction.CLEAR -> p.edit().putLong(K_PAUSED_SINCE, 0L).putLong(K_NOTIFIED_AT, 0L).apply()
            ReminderAction.NONE -> Unit
        }
        return action
    }
}
