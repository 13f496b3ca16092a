/*
 * Implements BalanceAnchorDao over a RoomDatabase with literal SQL on the balance_anchors table.
 * upsert, deleteById and clear go through performSuspending as writes inside a transaction. all
 * and count are read-only calls outside one, and observeAll runs the same SELECT as all inside a
 * Flow that reruns on each change to the table. Every query prepares a statement, reads columns by
 * name into BalanceAnchorEntity values and closes the statement in finally, so it is released even
 * when reading throws.
 */
package com.obrolio.upiwallet.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class BalanceAnchorDao_Impl(
  __db: RoomDatabase,
) : BalanceAnchorDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert; it pairs the INSERT OR REPLACE text with the
   * field binding below.
   */
  private val __insertAdapterOfBalanceAnchorEntity: EntityInsertAdapter<BalanceAnchorEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBalanceAnchorEntity = object : EntityInsertAdapter<BalanceAnchorEntity>() {
      // OR REPLACE removes the row with the same id and inserts this one, so the whole anchor is
      // overwritten.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `balance_anchors` (`id`,`accountLabel`,`baselinePaise`,`anchoredAt`) VALUES (?,?,?,?)"

      // Bind positions are 1-based and follow the column list in the query above.
      protected override fun bind(statement: SQLiteStatement, entity: BalanceAnchorEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.accountLabel)
        statement.bindLong(3, entity.baselinePaise)
        statement.bindLong(4, entity.anchoredAt)
      }
    }
  }

  /**
   * Runs as a write inside a transaction.
   */
  public override suspend fun upsert(anchor: BalanceAnchorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBalanceAnchorEntity.insert(_connection, anchor)
  }

  /**
   * Emits every anchor and re-emits the full list on each change to `balance_anchors`.
   */
  public override fun observeAll(): Flow<List<BalanceAnchorEntity>> {
    val _sql: String = "SELECT * FROM balance_anchors"
    // The table array names what createFlow watches: any write to balance_anchors reruns the block
    // and emits a fresh list, and the false keeps the query outside a transaction.
    return createFlow(__db, false, arrayOf("balance_anchors")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name, so a missing column throws here instead of silently
        // reading another column's value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountLabel: Int = getColumnIndexOrThrow(_stmt, "accountLabel")
        val _columnIndexOfBaselinePaise: Int = getColumnIndexOrThrow(_stmt, "baselinePaise")
        val _columnIndexOfAnchoredAt: Int = getColumnIndexOrThrow(_stmt, "anchoredAt")
        val _result: MutableList<BalanceAnchorEntity> = mutableListOf()
        // step() returns false once rows run out; with no rows the loop is skipped and an empty
        // list is emitted.
        while (_stmt.step()) {
          val _item: BalanceAnchorEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAccountLabel: String
          _tmpAccountLabel = _stmt.getText(_columnIndexOfAccountLabel)
          val _tmpBaselinePaise: Long
          _tmpBaselinePaise = _stmt.getLong(_columnIndexOfBaselinePaise)
          val _tmpAnchoredAt: Long
          _tmpAnchoredAt = _stmt.getLong(_columnIndexOfAnchoredAt)
          _item = BalanceAnchorEntity(_tmpId,_tmpAccountLabel,_tmpBaselinePaise,_tmpAnchoredAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single snapshot with the same row mapping as observeAll, for callers that do not need
   * updates.
   */
  public override suspend fun all(): List<BalanceAnchorEntity> {
    val _sql: String = "SELECT * FROM balance_anchors"
    // Read-only and outside a transaction; an empty table yields an empty list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountLabel: Int = getColumnIndexOrThrow(_stmt, "accountLabel")
        val _columnIndexOfBaselinePaise: Int = getColumnIndexOrThrow(_stmt, "baselinePaise")
        val _columnIndexOfAnchoredAt: Int = getColumnIndexOrThrow(_stmt, "anchoredAt")
        val _result: MutableList<BalanceAnchorEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BalanceAnchorEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAccountLabel: String
          _tmpAccountLabel = _stmt.getText(_columnIndexOfAccountLabel)
          val _tmpBaselinePaise: Long
          _tmpBaselinePaise = _stmt.getLong(_columnIndexOfBaselinePaise)
          val _tmpAnchoredAt: Long
          _tmpAnchoredAt = _stmt.getLong(_columnIndexOfAnchoredAt)
          _item = BalanceAnchorEntity(_tmpId,_tmpAccountLabel,_tmpBaselinePaise,_tmpAnchoredAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM balance_anchors"
    // The true, false pair marks this as a read-only call that opens no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row; the fallback only guards an unexpected empty result.
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite hands COUNT back as a 64-bit integer, which toInt narrows to the declared Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit {
    // An unknown id matches no row and raises no error.
    val _sql: String = "DELETE FROM balance_anchors WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder takes the id at position 1.
        _stmt.bindText(_argIndex, id)
        // One step executes the DELETE; it produces no rows, so its result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every anchor in one statement; on an empty table it simply changes nothing.
   */
  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM balance_anchors"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column maps directly to a String or Long without a TypeConverter.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
