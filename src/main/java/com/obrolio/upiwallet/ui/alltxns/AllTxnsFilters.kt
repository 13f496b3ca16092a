package com.obrolio.upiwallet.ui.alltxns

import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.domain.insights.InsightsPeriod

/**
 * What the ledger shows; the default shows every live payment.
 * [category] keeps one category; [uncategorized] keeps rows without one. [spendOnly] keeps only
 * spend (debits that are not transfers to yourself), as Insights counts it. [custom] holds the
 * date-picker millis of the first and last day of a CUSTOM [period].
 */
data class AllTxnsFilters(
    val category: String? = null,
    val uncategorized: Boolean = false,
    val period: InsightsPeriod? = null,
    val custom: Pair<Long, Long>? = null,
    val direction: Direction? = null,
    val spendOnly: Boolean = false,
) {
    /** True when a category narrowing (a named one or "uncategorised") is on. */
    val hasCategory: Boolean get() = category != null || uncategorized
}

/**
 * The filters for an Insights category tap: the spend of that category (null = the
 * uncategorised slice) in the period Insights showed.
 */
fun categoryDrillFilters(category: String?, period: InsightsPeriod, custom: Pair<Long, Long>?): AllTxnsFilters =
    AllTxnsFilters(
        category = category,
        uncategorized = category == null,
        period = period,
        custom = if (period == InsightsPeriod.CUSTOM) custom else null,
        direction = Direction.DEBIT,
        spendOnly = true,
    )
