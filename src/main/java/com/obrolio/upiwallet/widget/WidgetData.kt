package com.obrolio.upiwallet.widget

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.ui.home.buildHomeState

/** Builds the [WidgetSnapshot] every widget size renders from. */
object WidgetData {

    /** One read of transactions, anchors, profile and budgets, aggregated by Home's own rules. */
    suspend fun load(repository: TransactionRepository): WidgetSnapshot {
        val db = repository.db
        val home = buildHomeState(
            db.transactionDao().allOnce(),
            repository.anchors(),
            db.userProfileDao().get(),
            db.budgetDao().all(),
            System.currentTimeMillis(),
        )
        return WidgetSnapshot(
            balancePaise = home.available,
            showBalance = home.showBalance,
            todayPaise = home.dayOut,
            todayCount = home.dayPayments,
            weekPaise = home.weekOut,
            weekCount = home.weekPayments,
            monthPaise = home.monthOut,
            monthCount = home.monthPayments,
            monthBudget = home.budget,
        )
    }
}
