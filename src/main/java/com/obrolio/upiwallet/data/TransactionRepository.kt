package com.obrolio.upiwallet.data

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow

/** The app's one door to the database for screens, widgets and domain code. */
class TransactionRepository(val db: AppDatabase) {
    private val txns get() = db.transactionDao()
    private val anchorDao get() = db.balanceAnchorDao()
    private val profileDao get() = db.userProfileDao()
    private val budgetDao get() = db.budgetDao()

    fun observeTransactions(): Flow<List<TransactionEntity>> = txns.observeAll()
    fun observeAnchors(): Flow<List<BalanceAnchorEntity>> = anchorDao.observeAll()
    fun observeProfile(): Flow<UserProfileEntity?> = profileDao.observe()
    fun observeBudgets(): Flow<List<BudgetEntity>> = budgetDao.observeAll()
    fun observeRemovedTransactions(): Flow<List<TransactionEntity>> = txns.observeDiscarded()

    suspend fun transactionById(id: String): TransactionEntity? = txns.byId(id)

    /** Discards a live row and returns the status it had; null when nothing live was found. */
    suspend fun removeForUndo(id: String): TxnStatus? = inTransaction {
        val row = txns.byId(id)
        if (row == null || row.status == TxnStatus.DISCARDED) null
        else row.status.also { txns.discard(id) }
    }

    /** Puts a removed row back: CONFIRMED when it carries a bank reference, else [fallback]. */
    suspend fun restoreRemoved(id: String, fallback: TxnStatus): Int = txns.restoreDiscarded(id, fallback)

    suspend fun anchors(): List<BalanceAnchorEntity> = anchorDao.all()
    suspend fun upsertAnchor(anchor: BalanceAnchorEntity) = anchorDao.upsert(anchor)
    suspend fun deleteAnchor(id: String) = anchorDao.deleteById(id)
    suspend fun clearAnchors() = anchorDao.clear()

    /** Runs [block] as one database transaction: all of its writes land, or none. */
    suspend fun <R> inTransaction(block: suspend () -> R): R = db.withTransaction { block() }

    suspend fun upsertProfile(profile: UserProfileEntity) = profileDao.upsert(profile)
    suspend fun upsertBudget(budget: BudgetEntity) = budgetDao.upsert(budget)
    suspend fun deleteBudget(period: String) = budgetDao.delete(period)
}
