/*
 * Writes a budget limit in paise for one insights period through the repository's upsert.
 */
package com.obrolio.upiwallet.ui.budget

import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.domain.insights.InsightsPeriod

internal suspend fun saveBudget(
    repository: TransactionRepository,
    period: InsightsPeriod,
    paise: Long,
) {
    // Stamps each write with the current time in epoch milliseconds.
    repository.upsertBudget(
        BudgetEntity(
            period = period.name,
            limitPaise = paise,
            updatedAt = System.currentTimeMillis(),
        )
    )
}
