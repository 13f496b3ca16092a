package com.obrolio.upiwallet.widget

import com.obrolio.upiwallet.domain.budget.BudgetStatus

/**
 * Everything a widget push shows, read once from the database.
 *
 * [balancePaise] is null while no balance anchor exists; [monthBudget] is null without a MONTH
 * budget that has a positive limit.
 */
data class WidgetSnapshot(
    val balancePaise: Long?,
    val showBalance: Boolean,
    val todayPaise: Long,
    val todayCount: Int,
    val weekPaise: Long,
    val weekCount: Int,
    val monthPaise: Long,
    val monthCount: Int,
    val monthBudget: BudgetStatus?,
)
