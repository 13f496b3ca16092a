package com.obrolio.upiwallet.work

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obrolio.upiwallet.R
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureWatch
import com.obrolio.upiwallet.domain.ReminderAction
import com.obrolio.upiwallet.domain.SinceKind
import com.obrolio.upiwallet.domain.budget.BudgetAlerts
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.widget.WidgetUpdater
import kotlinx.coroutines.CancellationException

/**
 * Runs the background-sweep steps in order: capture tick, reconcile sweep, budget check.
 * A throwing capture tick does not skip the reconcile sweep, and the budget check may
 * fail independently. Each failure is reported through [onFailure]. Returns true only
 * when the reconcile sweep succeeded. The sub-steps are injected, so there is no
 * Android/worker dependency.
 */
suspend fun runReconcileSteps(
    tick: suspend () -> Unit,
    sweep: suspend () -> Unit,
    budget: suspend () -> Unit,
    onFailure: (String, Throwable) -> Unit,
): Boolean {
    // Coroutine cancellation is rethrown, not reported: it stops the later steps.
    try { tick() } catch (c: CancellationException) { throw c } catch (t: Throwable) { onFailure("capture check", t) }
    // Only the sweep decides the result. Tick and budget failures are reported but leave it true.
    val reconcileOk = try { sweep(); true } catch (c: CancellationException) { throw c } catch (t: Throwable) { onFailure("reconcile sweep", t); false }
    try { budget() } catch (c: CancellationException) { throw c } catch (t: Throwable) { onFailure("budget check", t) }
    return reconcileOk
}


/** The periodic background sweep: capture reminder, ageing out pending rows, budget alerts. */
class ReconcileWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val now = System.currentTimeMillis()
        val ok = runReconcileSteps(
            tick = { captureTick(ctx, now) },
            sweep = { sweep(now) },
            budget = { BudgetAlerts.check(ctx, now) },
            onFailure = { step, t -> Log.w("UpiWallet", "ReconcileWorker: $step failed", t) },
        )
        return if (ok) Result.success() else Result.retry()
    }

    companion object {
        const val UNIQUE_NAME = "reconcile_sweep"

        /** A screen capture no bank SMS confirmed within this long becomes UNCONFIRMED. */
        const val PENDING_CUTOFF_MS = 2 * 60 * 60_000L

        private const val CHANNEL = "capture_status"
        private const val NOTIFICATION_ID = 1

        /** Moves stale PENDING rows to UNCONFIRMED; returns how many moved. */
        suspend fun sweep(now: Long): Int =
            ServiceLocator.db.transactionDao().ageOutPending(now - PENDING_CUTOFF_MS)

        /**
         * Posts or clears the "capture is paused" notification as [CaptureWatch.tick] decides, then
         * pushes the widgets (paused state, and today/week/month after a day rolls over).
         */
        suspend fun captureTick(ctx: Context, now: Long): ReminderAction {
            // Users who never turned screen capture on are not nagged until they finish setup.
            val onboarded = ServiceLocator.db.userProfileDao().get()?.onboardedAt != null || CaptureWatch.everBound(ctx)
            val action = CaptureWatch.tick(ctx, onboarded, now)
            when (action) {
                ReminderAction.NOTIFY -> postPaused(ctx, now)
                ReminderAction.CLEAR -> NotificationManagerCompat.from(ctx).cancel(NOTIFICATION_ID)
                ReminderAction.NONE -> Unit
            }
            WidgetUpdater.loadAndPush(ctx)
            return action
        }

        private fun postPaused(ctx: Context, now: Long) {
            if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                    ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
            if (Build.VERSION.SDK_INT >= 26) {
                ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                    NotificationChannel(CHANNEL, "Capture status", NotificationManager.IMPORTANCE_DEFAULT))
            }
            val start = CaptureWatch.outageStart(ctx, now)
            val since = when (start.kind) {
                SinceKind.EXACT -> "Off since ${DateTime.rowTime(start.at, now)}. "
                SinceKind.AFTER -> "Last seen working ${DateTime.rowTime(start.at, now)}. "
                SinceKind.UNKNOWN -> ""
            }
            val missed = CaptureWatch.unmatchedBankDebits(ctx)
            val missedText = if (missed > 0) "$missed bank payment(s) weren't seen on screen. " else ""
            val open = PendingIntent.getActivity(
                ctx, 0, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE,
            )
            val n = NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(ctx.getString(R.string.capture_off_title))
                .setContentText("${since}${missedText}Turn screen reading back on in Accessibility settings.")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            NotificationManagerCompat.from(ctx).notify(NOTIFICATION_ID, n)
        }
    }
}
