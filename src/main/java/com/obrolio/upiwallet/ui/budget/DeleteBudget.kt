/*
 * Removes the stored budget for one insights period through the repository.
 */
package com.obrolio.upiwallet.ui.budget

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.domain.insights.InsightsPeriod

internal suspend fun deleteBudget(
    repository: TransactionRepository,
    period: InsightsPeriod,
) {
    // The period's name is the key, the same one saveBudget writes.
    repository.deleteBudget(period.name)
}
