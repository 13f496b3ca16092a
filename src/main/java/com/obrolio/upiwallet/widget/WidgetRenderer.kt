package com.obrolio.upiwallet.widget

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
