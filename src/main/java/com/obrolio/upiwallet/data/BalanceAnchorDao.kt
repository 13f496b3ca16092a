/*
 * Reads and writes balance_anchors. observeAll re-emits the whole table after each change, while
 * all and count are one-shot reads. upsert replaces any row with the same id, deleteById removes
 * at most one row, and clear empties the table.
 */
package com.obrolio.upiwallet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BalanceAnchorDao {
    @Query("SELECT * FROM balance_anchors")
    fun observeAll(): Flow<List<BalanceAnchorEntity>>

    @Query("SELECT * FROM balance_anchors")
    suspend fun all(): List<BalanceAnchorEntity>

    @Query("SELECT COUNT(*) FROM balance_anchors")
    suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(anchor: BalanceAnchorEntity)

    @Query("DELETE FROM balance_anchors WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM balance_anchors")
    suspend fun clear()
}
