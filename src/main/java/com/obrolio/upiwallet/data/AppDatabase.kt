/*
 * Declares the Room database of six entity tables at schema version 7, with the schema exported,
 * and one abstract DAO accessor for each of the six tables.
 */
package com.obrolio.upiwallet.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        TransactionEntity::class,
        RawEventEntity::class,
        BalanceAnchorEntity::class,
        UserProfileEntity::class,
        MerchantRuleEntity::class,
        BudgetEntity::class,
    ],
    version = 7,
    exportSchema = true,
)
/**
 * AppDatabase_Impl implements each accessor, returning a single DAO that it builds on first use.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun rawEventDao(): RawEventDao
    abstract fun balanceAnchorDao(): BalanceAnchorDao
    abstract fun userProfileDao(): UserProfileDao
    abstract fun merchantRuleDao(): MerchantRuleDao
    abstract fun budgetDao(): BudgetDao
}
