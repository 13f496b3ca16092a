package com.obrolio.upiwallet.widget

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.domain.BalanceCalculator
import com.obrolio.upiwallet.domain.budget.budgetStatus
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.spendInPeriod

/** Builds the [WidgetSnapshot] every widget size renders from. */
object WidgetData {

    /** One read of transactions, anchors, profile and budgets, aggregated like Home does. */
    suspend fun load(repository: TransactionRepository): WidgetSnapshot {
        val db = repository.db
        val now = System.currentTimeMillis()
        val txns = db.transactionDao().allOnce()
        val profile = db.userProfileDao().get()
        // Without a profile nothing counts as a self transfer, as on Home.
        val vpas = profile?.ownVpaSet() ?: emptySet()
        val names = profile?.ownNameSet() ?: emptySet()
        val day = spendInPeriod(txns, vpas, names, InsightsPeriod.DAY, now).toList()
        val week = spendInPeriod(txns, vpas, names, InsightsPeriod.WEEK, now).toList()
        val month = spendInPeriod(txns, vpas, names, InsightsPeriod.MONTH, now).toList()
        // Only a MONTH budget with a positive limit drives the ring, the same rule as Home.
        val budget = db.budgetDao().all()
            .firstOrNull { it.period == InsightsPeriod.MONTH.name && it.limitPaise > 0 }
        return WidgetSnapshot(
            balancePaise = BalanceCalculator.available(repository.anchors(), txns, vpas, names),
            showBalance = profile?.showBalance ?: true,
            todayPaise = day.sumOf { it.amountPaise },
            todayCount = day.size,
            weekPaise = week.sumOf { it.amountPaise },
            weekCount = week.size,
            monthPaise = month.sumOf { it.amountPaise },
            monthCount = month.size,
            monthBudget = budget?.let { budgetStatus(it, txns, vpas, names, now) },
        )
    }
}
