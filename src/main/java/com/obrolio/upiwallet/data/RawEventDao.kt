/*
 * Room access to raw_events: insert aborts on a constraint conflict, insertIgnore skips the row
 * instead, attach sets txnId on one row chosen by id, forTxn lists one transaction's events oldest
 * first, and all returns every row.
 */
package com.obrolio.upiwallet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RawEventDao {
    @Insert suspend fun insert(e: RawEventEntity)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(e: RawEventEntity): Long

    @Query("UPDATE raw_events SET txnId = :txnId WHERE id = :id")
    suspend fun attach(id: String, txnId: String)
    @Query("SELECT * FROM raw_events WHERE txnId = :txnId ORDER BY capturedAt ASC")
    suspend fun forTxn(txnId: String): List<RawEventEntity>
    @Query("SELECT * FROM raw_events") suspend fun all(): List<RawEventEntity>
}
