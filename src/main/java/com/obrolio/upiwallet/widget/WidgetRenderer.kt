package com.obrolio.upiwallet.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.obrolio.upiwallet.R
import com.obrolio.upiwallet.domain.budget.BudgetStatus
import com.obrolio.upiwallet.util.Money

/**
 * Pure wallet-domain helpers shared by the widget renderers.
 */

/** What the budget ring shows in the middle, and which label sits beneath it. */
data class BudgetHeadline(val pct: Int, val label: BudgetLabel)

enum class BudgetLabel { LEFT, AT_LIMIT, OVER }

/**
 * Map spend vs limit to the ring headline.
 *  - Normal: `pct` = % left, label "left".
 *  - Exactly at limit: center 0, label "at limit".
 *  - Over: center = spend as % of the limit (truncated), label "over".
 */
fun budgetHeadline(spentPaise: Long, limitPaise: Long, pctLeft: Int): BudgetHeadline =
    when {
        // A non-positive limit would divide by zero below, so the caller's percentage is shown
        // unchanged.
        limitPaise <= 0 -> BudgetHeadline(pctLeft, BudgetLabel.LEFT)
        spentPaise < limitPaise -> BudgetHeadline(pctLeft, BudgetLabel.LEFT)
        // Exact equality gets its own label; above it, spend 15000 against limit 10000 shows 150
        // "over".
        spentPaise == limitPaise -> BudgetHeadline(0, BudgetLabel.AT_LIMIT)
        else -> BudgetHeadline(
            ((spentPaise.toDouble() / limitPaise) * 100.0).toInt(),
            BudgetLabel.OVER
        )
    }

/** Builds one widget instance's RemoteViews from a snapshot and that instance's flags. */
object WidgetRenderer {
    /** What a hidden amount shows. */
    private const val MASK = "₹ ••••"

    /** From this share of the limit used on, the bar turns to its "near" colour. */
    private const val NEAR_PCT = 80

    fun build(
        context: Context,
        size: WidgetSize,
        id: Int,
        snap: WidgetSnapshot,
        revealed: Boolean,
        spendHidden: Boolean,
        watchPaused: Boolean,
        watchBroken: Boolean,
    ): RemoteViews {
        val pkg = context.packageName
        // Numbers would go stale while capture is paused, so every size shows the paused card.
        if (watchPaused) {
            return RemoteViews(pkg, R.layout.widget_paused).apply {
                setTextViewText(
                    R.id.paused_hint,
                    context.getString(if (watchBroken) R.string.widget_paused_hint_stuck else R.string.widget_paused_hint),
                )
                openAppOnTap(context, this)
            }
        }
        val balance = snap.balancePaise
        // The sizes that lead with the balance ask for setup until a balance is known.
        if (balance == null && size in listOf(WidgetSize.SMALL, WidgetSize.BIG, WidgetSize.LARGE)) {
            return RemoteViews(pkg, R.layout.widget_setup).apply { openAppOnTap(context, this) }
        }
        val views = RemoteViews(pkg, layoutOf(size))
        openAppOnTap(context, views)
        val spend = { paise: Long -> if (spendHidden) MASK else Money.format(paise) }
        when (size) {
            WidgetSize.SMALL -> {
                bindBalance(context, views, size, id, balance!!, snap.showBalance, revealed)
                bindSpendEye(context, views, size, id, spendHidden)
                views.setTextViewText(R.id.day_amount, spend(snap.todayPaise))
            }
            WidgetSize.BIG -> {
                bindBalance(context, views, size, id, balance!!, snap.showBalance, revealed)
                bindSpendEye(context, views, size, id, spendHidden)
                views.setOnClickPendingIntent(R.id.refresh_btn, click(context, size, id, BaseWalletWidget.ACTION_REFRESH))
                views.setTextViewText(R.id.chip1_label, countLabel("Today", snap.todayCount, spendHidden))
                views.setTextViewText(R.id.chip1_value, spend(snap.todayPaise))
                views.setTextViewText(R.id.chip2_label, countLabel("This week", snap.weekCount, spendHidden))
                views.setTextViewText(R.id.chip2_value, spend(snap.weekPaise))
            }
            WidgetSize.LARGE -> {
                bindBalance(context, views, size, id, balance!!, snap.showBalance, revealed)
                bindSpendEye(context, views, size, id, spendHidden)
                views.setOnClickPendingIntent(R.id.refresh_btn, click(context, size, id, BaseWalletWidget.ACTION_REFRESH))
                views.setTextViewText(R.id.day_amount, spend(snap.todayPaise))
                views.setTextViewText(R.id.week_amount, spend(snap.weekPaise))
                views.setTextViewText(R.id.month_amount, spend(snap.monthPaise))
                bindMonthRow(context, views, snap.monthBudget)
            }
            WidgetSize.BUDGET -> bindBudget(context, views, snap.monthBudget)
            WidgetSize.QUOTA -> {
                views.setViewVisibility(R.id.quota_empty, if (snap.monthBudget == null) View.VISIBLE else View.GONE)
                views.setTextViewText(R.id.month_amount, Money.format(snap.monthPaise))
                bindMonthRow(context, views, snap.monthBudget)
            }
        }
        return views
    }

    private fun layoutOf(size: WidgetSize): Int = when (size) {
        WidgetSize.SMALL -> R.layout.widget_small
        WidgetSize.BIG -> R.layout.widget_big
        WidgetSize.LARGE -> R.layout.widget_large
        WidgetSize.BUDGET -> R.layout.widget_budget
        WidgetSize.QUOTA -> R.layout.widget_quota
    }

    private fun providerOf(size: WidgetSize): Class<out BaseWalletWidget> = when (size) {
        WidgetSize.SMALL -> WalletWidgetSmall::class.java
        WidgetSize.BIG -> WalletWidgetBig::class.java
        WidgetSize.LARGE -> WalletWidgetLarge::class.java
        WidgetSize.BUDGET -> WalletWidgetBudget::class.java
        WidgetSize.QUOTA -> WalletWidgetQuota::class.java
    }

    /** Masked unless the profile shows the balance or this instance revealed it. */
    private fun bindBalance(
        context: Context, views: RemoteViews, size: WidgetSize, id: Int,
        balance: Long, showBalance: Boolean, revealed: Boolean,
    ) {
        val shown = showBalance || revealed
        views.setTextViewText(R.id.balance_value, if (shown) Money.format(balance) else MASK)
        // The pill only has work to do while the profile hides the balance.
        views.setViewVisibility(R.id.eye_pill, if (showBalance) View.GONE else View.VISIBLE)
        views.setImageViewResource(R.id.eye_icon, if (shown) R.drawable.ic_widget_eye_open else R.drawable.ic_widget_eye_off)
        views.setTextViewText(R.id.eye_label, if (shown) "Hide" else "Show")
        views.setOnClickPendingIntent(R.id.eye_pill, click(context, size, id, BaseWalletWidget.ACTION_REVEAL))
    }

    private fun bindSpendEye(context: Context, views: RemoteViews, size: WidgetSize, id: Int, spendHidden: Boolean) {
        views.setTextViewText(R.id.spend_eye, if (spendHidden) "Show spend" else "Hide spend")
        views.setOnClickPendingIntent(R.id.spend_eye, click(context, size, id, BaseWalletWidget.ACTION_HIDE_SPEND))
    }

    /** The ring: budgetHeadline's number and label, spend of limit beneath; the empty note without a budget. */
    private fun bindBudget(context: Context, views: RemoteViews, b: BudgetStatus?) {
        val ring = intArrayOf(R.id.budget_meter, R.id.budget_pct_num, R.id.budget_pct_sign, R.id.budget_label, R.id.amount)
        for (v in ring) views.setViewVisibility(v, if (b == null) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.budget_empty, if (b == null) View.VISIBLE else View.GONE)
        if (b == null) return
        val h = budgetHeadline(b.spentPaise, b.limitPaise, b.pctLeft)
        views.setTextViewText(R.id.budget_pct_num, h.pct.toString())
        views.setTextViewText(R.id.budget_label, context.getString(labelRes(h.label)))
        views.setProgressBar(R.id.budget_meter, 100, b.pctUsed.coerceIn(0, 100), false)
        views.setTextViewText(R.id.amount, "${Money.format(b.spentPaise)} of ${Money.format(b.limitPaise)}")
    }

    /** Month budget as a bar whose colour (calm, near, over) follows the share used. */
    private fun bindMonthRow(context: Context, views: RemoteViews, b: BudgetStatus?) {
        views.setViewVisibility(R.id.month_row, if (b == null) View.GONE else View.VISIBLE)
        if (b == null) return
        val h = budgetHeadline(b.spentPaise, b.limitPaise, b.pctLeft)
        views.setTextViewText(R.id.month_pct, h.pct.toString())
        views.setTextViewText(R.id.month_label, context.getString(labelRes(h.label)))
        val bar = when {
            h.label != BudgetLabel.LEFT -> R.id.month_bar_over
            b.pctUsed >= NEAR_PCT -> R.id.month_bar_near
            else -> R.id.month_bar_calm
        }
        for (v in intArrayOf(R.id.month_bar_calm, R.id.month_bar_near, R.id.month_bar_over)) {
            views.setViewVisibility(v, if (v == bar) View.VISIBLE else View.GONE)
        }
        views.setProgressBar(bar, 100, b.pctUsed.coerceIn(0, 100), false)
    }

    private fun labelRes(label: BudgetLabel): Int = when (label) {
        BudgetLabel.LEFT -> R.string.widget_budget_left
        BudgetLabel.AT_LIMIT -> R.string.widget_budget_at_limit
        BudgetLabel.OVER -> R.string.widget_budget_over
    }

    /** "Today · 2 payments"; the count goes too while spend is hidden. */
    private fun countLabel(title: String, count: Int, hidden: Boolean): String =
        if (hidden) title else "$title · $count ${if (count == 1) "payment" else "payments"}"

    private fun click(context: Context, size: WidgetSize, id: Int, action: String): PendingIntent {
        val intent = Intent(context, providerOf(size))
            .setAction(action)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // Extras don't tell PendingIntents apart, so the instance id is the request code.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** A tap anywhere else opens the app. */
    private fun openAppOnTap(context: Context, views: RemoteViews) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        views.setOnClickPendingIntent(
            R.id.widget_root,
            PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
        )
    }
}
