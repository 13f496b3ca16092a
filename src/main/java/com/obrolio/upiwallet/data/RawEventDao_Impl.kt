/*
 * Implements RawEventDao over a RoomDatabase, running each call inside performSuspending with
 * explicit read-only and transaction flags. Two insert adapters bind the same seven columns and
 * differ only in conflict handling. insert uses INSERT OR ABORT, so it throws on a conflict, while
 * insertIgnore uses INSERT OR IGNORE and reports the outcome as a row id. attach runs an UPDATE
 * that links one event to a transaction id. forTxn and all read rows back, turning SQL NULL into
 * Kotlin null for txnId, packageName and eventType. Every prepared statement is closed in a
 * finally block, even when binding or reading throws.
 */
package com.obrolio.upiwallet.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class RawEventDao_Impl(
  __db: RoomDatabase,
) : RawEventDao {
  private val __db: RoomDatabase

  /**
   * Adapter used by insert; its ABORT clause makes a conflicting row throw.
   */
  private val __insertAdapterOfRawEventEntity: EntityInsertAdapter<RawEventEntity>

  /**
   * Adapter used by insertIgnore; its IGNORE clause drops a conflicting row without an error.
   */
  private val __insertAdapterOfRawEventEntity_1: EntityInsertAdapter<RawEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRawEventEntity = object : EntityInsertAdapter<RawEventEntity>() {
      // Column order here fixes the bind positions 1 to 7 used in bind below.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `raw_events` (`id`,`txnId`,`source`,`packageName`,`eventType`,`payload`,`capturedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RawEventEntity) {
        statement.bindText(1, entity.id)
        // Nullable fields get an explicit bindNull, since bindText only accepts a non-null String.
        val _tmpTxnId: String? = entity.txnId
        if (_tmpTxnId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTxnId)
        }
        statement.bindText(3, entity.source)
        val _tmpPackageName: String? = entity.packageName
        if (_tmpPackageName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPackageName)
        }
        val _tmpEventType: String? = entity.eventType
        if (_tmpEventType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEventType)
        }
        statement.bindText(6, entity.payload)
        statement.bindLong(7, entity.capturedAt)
      }
    }
    // Binds exactly as the ABORT adapter does, so any column change must be made in both adapters.
    this.__insertAdapterOfRawEventEntity_1 = object : EntityInsertAdapter<RawEventEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `raw_events` (`id`,`txnId`,`source`,`packageName`,`eventType`,`payload`,`capturedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RawEventEntity) {
        statement.bindText(1, entity.id)
        val _tmpTxnId: String? = entity.txnId
        if (_tmpTxnId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTxnId)
        }
        statement.bindText(3, entity.source)
        val _tmpPackageName: String? = entity.packageName
        if (_tmpPackageName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPackageName)
        }
        val _tmpEventType: String? = entity.eventType
        if (_tmpEventType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEventType)
        }
        statement.bindText(6, entity.payload)
        statement.bindLong(7, entity.capturedAt)
      }
    }
  }

  /**
   * Uses a write connection in a transaction; a conflict surfaces as an exception from this call.
   */
  public override suspend fun insert(e: RawEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRawEventEntity.insert(_connection, e)
  }

  /**
   * Returns the new row id, or -1 when the IGNORE clause skipped the row, so callers can tell a
   * duplicate from a fresh insert.
   */
  public override suspend fun insertIgnore(e: RawEventEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfRawEventEntity_1.insertAndReturnId(_connection, e)
    _result
  }

  /**
   * An id that matches no row updates nothing and still returns normally, so the caller gets no
   * sign of a miss.
   */
  public override suspend fun attach(id: String, txnId: String): Unit {
    val _sql: String = "UPDATE raw_events SET txnId = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // txnId fills the first placeholder and id the second, in the opposite order from the
        // method's parameters.
        _stmt.bindText(_argIndex, txnId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // One step runs the UPDATE; it returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun forTxn(txnId: String): List<RawEventEntity> {
    // Rows whose txnId is NULL never match, because comparing NULL with = is never true. Events
    // that share a capturedAt value come back in no fixed order.
    val _sql: String = "SELECT * FROM raw_events WHERE txnId = ? ORDER BY capturedAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, txnId)
        // Column positions are looked up once, before the loop, and reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTxnId: Int = getColumnIndexOrThrow(_stmt, "txnId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _result: MutableList<RawEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RawEventEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTxnId: String?
          if (_stmt.isNull(_columnIndexOfTxnId)) {
            _tmpTxnId = null
          } else {
            _tmpTxnId = _stmt.getText(_columnIndexOfTxnId)
          }
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpPackageName: String?
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          }
          val _tmpEventType: String?
          if (_stmt.isNull(_columnIndexOfEventType)) {
            _tmpEventType = null
          } else {
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          }
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          // Arguments are positional, so their order must match the RawEventEntity constructor.
          _item = RawEventEntity(_tmpId,_tmpTxnId,_tmpSource,_tmpPackageName,_tmpEventType,_tmpPayload,_tmpCapturedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With no ORDER BY, rows come back in whatever order SQLite returns them, and an empty table
   * gives an empty list.
   */
  public override suspend fun all(): List<RawEventEntity> {
    val _sql: String = "SELECT * FROM raw_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTxnId: Int = getColumnIndexOrThrow(_stmt, "txnId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _result: MutableList<RawEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RawEventEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTxnId: String?
          if (_stmt.isNull(_columnIndexOfTxnId)) {
            _tmpTxnId = null
          } else {
            _tmpTxnId = _stmt.getText(_columnIndexOfTxnId)
          }
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpPackageName: String?
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          }
          val _tmpEventType: String?
          if (_stmt.isNull(_columnIndexOfEventType)) {
            _tmpEventType = null
          } else {
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          }
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          _item = RawEventEntity(_tmpId,_tmpTxnId,_tmpSource,_tmpPackageName,_tmpEventType,_tmpPayload,_tmpCapturedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column is a String, a nullable String or a Long.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
