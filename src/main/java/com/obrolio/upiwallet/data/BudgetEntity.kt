package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A spending limit for one period (the InsightsPeriod name). */
@Entity(tableName = "budgets")
data class BudgetEntity(
    @PrimaryKey val period: String,
    val limitPaise: Long,
    val updatedAt: Long,
    val lastAlertedThreshold: Int = 0,
    val lastAlertedPeriodStart: Long = 0,
)
