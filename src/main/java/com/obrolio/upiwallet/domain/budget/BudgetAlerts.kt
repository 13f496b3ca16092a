/*
 * Sends budget threshold notifications. For each budget it computes spend through budgetStatus and
 * picks the highest threshold reached. It notifies only when that threshold is above the one
 * already recorded for the current period, then saves the new threshold and period start on the
 * budget row. It relies on ServiceLocator.init having run.
 */
package com.obrolio.upiwallet.domain.budget

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.periodWindow
import com.obrolio.upiwallet.util.Money

/** Notifies once per period when a budget's spend crosses 80% and again at 100%. */
object BudgetAlerts {
    private const val CHANNEL = "budget_alerts"
    /**
     * Order matters: firstOrNull tries 100 before 80, so a jump straight past 100 gives one alert,
     * not two. For example, pctUsed 130 gives 100, 85 gives 80, and 50 finds nothing.
     */
    private val thresholds = listOf(100, 80)

    suspend fun check(context: Context, now: Long = System.currentTimeMillis()) {
        val db = ServiceLocator.db
        val budgets = db.budgetDao().all()
        // With no budgets, transactions are never loaded.
        if (budgets.isEmpty()) return
        val txns = db.transactionDao().allOnce()
        val profile = db.userProfileDao().get()
        // Without a profile both sets are empty, so no payment is treated as a self-transfer.
        val ownVpas = profile?.ownVpaSet().orEmpty()
        val ownNames = profile?.ownNameSet().orEmpty()
        for (b in budgets) {
            val status = budgetStatus(b, txns, ownVpas, ownNames, now)
            // An unknown period name counts as MONTH, the same as in budgetStatus.
            val period = InsightsPeriod.entries.firstOrNull { it.name == b.period } ?: InsightsPeriod.MONTH
            val periodStart = periodWindow(period, now).startMs
            // A new period starts with no alert sent.
            val sent = if (b.lastAlertedPeriodStart == periodStart) b.lastAlertedThreshold else 0
            // A limit of zero or less never alerts.
            val crossed = thresholds.firstOrNull { b.limitPaise > 0 && status.pctUsed >= it } ?: continue
            // For example, with 80 already sent this period, 95% gives 80 and is skipped, while
            // 100% notifies.
            if (crossed <= sent) continue
            // The threshold is saved even when notify returns early for lack of permission, so
            // that alert is not retried later in the same period.
            notify(context, b.period, crossed, status)
            db.budgetDao().upsert(b.copy(lastAlertedThreshold = crossed, lastAlertedPeriodStart = periodStart))
        }
    }

    private fun notify(context: Context, period: String, pct: Int, status: BudgetStatus) {
        val label = period.lowercase().replaceFirstChar { it.uppercase() }
        val title = if (pct >= 100) "$label budget used up" else "$pct% of your $label budget used"
        val text = "Spent ${Money.format(status.spentPaise)} of ${Money.format(status.limitPaise)}"
        // On Android 13 and later, it returns silently without POST_NOTIFICATIONS.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does nothing harmful, so this runs on every
            // alert.
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL, "Budget alerts", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val n = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // Tag and id depend only on the period name, so a new alert replaces the shown one for
        // that period.
        NotificationManagerCompat.from(context).notify(CHANNEL, period.hashCode(), n)
    }
}
