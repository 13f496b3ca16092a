package com.obrolio.upiwallet.domain.budget

import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.spendInPeriod

/** How far a budget's period has used its limit. */
data class BudgetStatus(
    val period: String,
    val limitPaise: Long,
    val spentPaise: Long,
    val pctUsed: Int,
    val pctLeft: Int,
    val over: Boolean,
)

/** Spend in [budget]'s period (an InsightsPeriod name; unknown names count as MONTH) against its limit. */
fun budgetStatus(
    budget: BudgetEntity,
    txns: List<TransactionEntity>,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    now: Long,
): BudgetStatus {
    val period = InsightsPeriod.entries.firstOrNull { it.name == budget.period } ?: InsightsPeriod.MONTH
    val spent = spendInPeriod(txns, ownVpas, ownNames, period, now).sumOf { it.amountPaise }
    val used = if (budget.limitPaise > 0) (spent * 100 / budget.limitPaise).toInt() else 0
    return BudgetStatus(
        period = budget.period,
        limitPaise = budget.limitPaise,
        spentPaise = spent,
        pctUsed = used,
        pctLeft = (100 - used).coerceIn(0, 100),
        over = budget.limitPaise in 1 until spent,
    )
}
