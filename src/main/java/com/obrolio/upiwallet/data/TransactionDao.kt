/*
 * Declares the Room queries on the transactions table plus two reads of raw_events. Capture code
 * inserts rows and later finds them by amount, direction and time window to attach a bank
 * reference (rrn). The guarded UPDATEs return the number of rows changed, so a 0 tells the caller
 * the row was already claimed, categorized or discarded. Status values are matched by their
 * constant names.
 */
package com.obrolio.upiwallet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * With IGNORE, a row that clashes on id or on the unique (rrn, direction) index is skipped,
     * and the call returns -1 instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(txn: TransactionEntity): Long

    @Update
    suspend fun update(txn: TransactionEntity)

    @Query("SELECT * FROM transactions ORDER BY timestampEvent DESC")
    fun observeAll(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun byId(id: String): TransactionEntity?

    @Query("SELECT * FROM transactions WHERE id = :id")
    fun observeById(id: String): Flow<TransactionEntity?>

    @Query("SELECT * FROM transactions ORDER BY timestampEvent DESC")
    suspend fun allOnce(): List<TransactionEntity>

    @Query("SELECT * FROM transactions WHERE category IS NULL AND status != 'DISCARDED'")
    suspend fun uncategorized(): List<TransactionEntity>

    @Query("SELECT * FROM transactions WHERE needsReview = 1 AND status != 'DISCARDED' ORDER BY timestampEvent DESC")
    fun observeNeedsReview(): Flow<List<TransactionEntity>>

    /**
     * Lists unclaimed screen-captured rows with this exact amount and direction inside [from, to],
     * nearest to pivot first. For example, with pivot 1000, rows at 940 and 1030 come back as 1030
     * then 940, since their distances are 30 and 60.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE amountPaise = :amount AND direction = :direction
          AND source = 'a11y'
          AND rrn IS NULL AND status != 'DISCARDED'
          AND timestampEvent BETWEEN :from AND :to
        ORDER BY ABS(timestampEvent - :pivot) ASC
        """
    )
    suspend fun findPendingMatches(amount: Long, direction: Direction, from: Long, to: Long, pivot: Long): List<TransactionEntity>

    /**
     * Uses the same window and ordering as findPendingMatches but looks only among discarded rows,
     * returning the nearest one or null.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE status = 'DISCARDED' AND rrn IS NULL AND source = 'a11y'
          AND amountPaise = :amount AND direction = :direction
          AND timestampEvent BETWEEN :from AND :to
        ORDER BY ABS(timestampEvent - :pivot) ASC LIMIT 1
        """
    )
    suspend fun findDiscardedMatch(amount: Long, direction: Direction, from: Long, to: Long, pivot: Long): TransactionEntity?

    @Query("SELECT * FROM transactions WHERE rrn = :rrn AND direction = :direction LIMIT 1")
    suspend fun findByRrn(rrn: String, direction: Direction): TransactionEntity?

    @Query("SELECT * FROM transactions WHERE status = 'DISCARDED' ORDER BY timestampEvent DESC")
    fun observeDiscarded(): Flow<List<TransactionEntity>>

    /**
     * Pairs each transaction id with the app whose screen produced it, skipping raw events never
     * linked to a transaction.
     */
    @Query("SELECT txnId, packageName FROM raw_events WHERE source = 'a11y' AND txnId IS NOT NULL AND packageName IS NOT NULL")
    fun observeCaptureApps(): Flow<List<CaptureApp>>

    @Query("SELECT txnId, packageName FROM raw_events WHERE source = 'a11y' AND txnId IS NOT NULL AND packageName IS NOT NULL")
    suspend fun captureApps(): List<CaptureApp>

    /**
     * The category IS NULL guard keeps an existing category, including a manual one, from being
     * overwritten; the result is 0 in that case.
     */
    @Query("UPDATE transactions SET category = :category, categoryConfidence = :conf, categorySource = :source, needsReview = :needsReview WHERE id = :id AND category IS NULL")
    suspend fun setCategoryIfUncategorized(id: String, category: String, conf: Float, source: String, needsReview: Boolean): Int

    @Query("UPDATE transactions SET category = :category, categoryConfidence = 1.0, categorySource = 'manual', needsReview = 0 WHERE id = :id")
    suspend fun setCategoryManual(id: String, category: String): Int

    /**
     * Attaches the bank reference to a row at most once: the rrn IS NULL guard makes a second
     * claim return 0, and discarded rows are never claimed. COALESCE keeps any payee VPA, account
     * digits or bank label the row already has and fills only the empty ones.
     */
    @Query(
        """
        UPDATE transactions
        SET rrn = :rrn,
            status = :newStatus,
            source = 'a11y+sms',
            payeeVpa = COALESCE(payeeVpa, :payeeVpa),
            payerAccountLast4 = COALESCE(payerAccountLast4, :last4),
            bankLabel = COALESCE(bankLabel, :bankLabel),
            timestampCaptured = :capturedAt
        WHERE id = :id AND rrn IS NULL AND status != 'DISCARDED'
        """
    )
    suspend fun claimAndMerge(
        id: String,
        rrn: String,
        newStatus: TxnStatus,
        payeeVpa: String?,
        last4: String?,
        bankLabel: String?,
        capturedAt: Long,
    ): Int

    /**
     * Unlike claimAndMerge, this has no guard, so it overwrites status and rrn on any row with
     * this id.
     */
    @Query("UPDATE transactions SET status = :newStatus, rrn = :rrn, source = 'a11y+sms' WHERE id = :id")
    suspend fun overrideStatus(id: String, newStatus: TxnStatus, rrn: String): Int

    @Query("UPDATE transactions SET status = :status, timestampCaptured = :now WHERE id = :id AND rrn IS NULL")
    suspend fun setStatusIfUnclaimed(id: String, status: TxnStatus, now: Long): Int

    /**
     * Moves every PENDING row with an event time before cutoff to UNCONFIRMED and returns how many
     * changed; other statuses are untouched.
     */
    @Query("UPDATE transactions SET status = 'UNCONFIRMED' WHERE status = 'PENDING' AND timestampEvent < :cutoff")
    suspend fun ageOutPending(cutoff: Long): Int

    @Query("UPDATE transactions SET needsReview = 0 WHERE id IN (:ids) AND needsReview = 1")
    suspend fun clearNeedsReview(ids: List<String>): Int

    @Query("UPDATE transactions SET status = 'DISCARDED' WHERE id = :id")
    suspend fun discard(id: String): Int

    /**
     * Only discarded rows change: a row holding an rrn comes back CONFIRMED, and the others take
     * the fallback status.
     */
    @Query("UPDATE transactions SET status = CASE WHEN rrn IS NOT NULL THEN 'CONFIRMED' ELSE :fallback END WHERE id = :id AND status = 'DISCARDED'")
    suspend fun restoreDiscarded(id: String, fallback: TxnStatus): Int

    /**
     * Rows already discarded are excluded, so the returned count covers only newly discarded rows.
     */
    @Query("UPDATE transactions SET status = 'DISCARDED' WHERE id IN (:ids) AND status != 'DISCARDED'")
    suspend fun discardAll(ids: List<String>): Int
}
