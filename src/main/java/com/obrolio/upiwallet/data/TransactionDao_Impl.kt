/*
 * Stores and reads transaction rows in the `transactions` table and reads (txnId, packageName)
 * pairs from `raw_events`, using Room's SQLite driver API. Every write runs through
 * performSuspending on a writable connection inside a transaction, one-shot reads use a read-only
 * connection, and the observe methods wrap the same kind of read in createFlow so they emit again
 * after their table changes. Each TransactionEntity read follows one path: prepare, bind any
 * arguments, look up column indexes by name, step through rows, build the entity, and close the
 * statement in finally. One Converters instance turns Direction and TxnStatus into text on the way
 * in and parses it on the way out, so stored text must match what it produces. The query-based
 * updates guard their WHERE clause on rrn, category or status and return the changed-row count,
 * which tells callers whether their write took effect.
 */
package com.obrolio.upiwallet.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements TransactionDao by binding each entity field to a numbered SQL parameter and reading
 * result columns back by name. The two adapters and the converter are built once per instance and
 * reused by every call.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TransactionDao_Impl(__db: RoomDatabase) : TransactionDao {
  /**
   * Database handle passed to performSuspending and createFlow. Each query gets its connection
   * through these helpers, so the DAO keeps no connection state between calls.
   */
  private val __db: RoomDatabase

  /**
   * Adapter for single-row inserts. Its SQL and bind order are fixed in init, and insert is its
   * only caller.
   */
  private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity>

  /**
   * Adapter for whole-entity updates, used only by update. Its bind writes twenty parameters, and
   * the last one is the WHERE key.
   */
  private val __updateAdapterOfTransactionEntity: EntityDeleteOrUpdateAdapter<TransactionEntity>

  /**
   * Single Converters instance shared by both adapters and every read. Direction and status text
   * written by one method is therefore parsed by the same mapping in any other.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    // The insert bind maps entity fields to placeholders by position. The column list in
    // createQuery and the bind indices must stay in the same order. If two text values were
    // swapped, each would be stored under the other's column without any error.
    this.__insertAdapterOfTransactionEntity = object : EntityInsertAdapter<TransactionEntity>() {
      // With INSERT OR IGNORE, a row that breaks a constraint, such as one repeating an existing
      // key, is skipped instead of raising an error. The row already in the table is left
      // untouched.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `transactions` (`id`,`amountPaise`,`direction`,`status`,`payeeName`,`payeeVpa`,`payerAccountLast4`,`bankLabel`,`rrn`,`timestampEvent`,`timestampCaptured`,`source`,`episodeId`,`needsReview`,`category`,`categoryConfidence`,`categorySource`,`latRounded`,`lngRounded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // There are nineteen placeholders and nineteen binds: index 1 is id and index 19 is
      // lngRounded. Positions 1 to 4, 10 to 12 and 14 are bound directly because the entity
      // declares those fields non-null.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.amountPaise)
        // Direction and status are stored as whatever fromDirection and fromStatus return. Queries
        // further down compare status against literals such as 'DISCARDED', 'PENDING' and
        // 'CONFIRMED', so the converter output and those literals have to agree.
        statement.bindText(3, __converters.fromDirection(entity.direction))
        statement.bindText(4, __converters.fromStatus(entity.status))
        // Each nullable field is checked first and sent through bindNull when absent, because the
        // typed bind calls take non-null values. The same pattern repeats for every optional
        // column below.
        val _tmpPayeeName: String? = entity.payeeName
        if (_tmpPayeeName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPayeeName)
        }
        val _tmpPayeeVpa: String? = entity.payeeVpa
        if (_tmpPayeeVpa == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPayeeVpa)
        }
        val _tmpPayerAccountLast4: String? = entity.payerAccountLast4
        if (_tmpPayerAccountLast4 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPayerAccountLast4)
        }
        val _tmpBankLabel: String? = entity.bankLabel
        if (_tmpBankLabel == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBankLabel)
        }
        val _tmpRrn: String? = entity.rrn
        if (_tmpRrn == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRrn)
        }
        // timestampEvent is the value the feeds sort on and the value compared against the match
        // windows and the age-out cutoff. timestampCaptured is the one that later writes
        // overwrite.
        statement.bindLong(10, entity.timestampEvent)
        statement.bindLong(11, entity.timestampCaptured)
        statement.bindText(12, entity.source)
        val _tmpEpisodeId: String? = entity.episodeId
        if (_tmpEpisodeId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEpisodeId)
        }
        // SQLite has no boolean type, so needsReview is written as 1 or 0. Every write in this
        // class stores one of those two values, which is why the filters elsewhere can test for
        // exactly 1.
        val _tmp: Int = if (entity.needsReview) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCategory)
        }
        // The Float confidence is widened to Double for bindDouble. Widening is exact, so reading
        // it back with getDouble and toFloat returns the same Float. For example, 0.85f
        // round-trips to 0.85f even though the stored double prints with extra digits.
        val _tmpCategoryConfidence: Float? = entity.categoryConfidence
        if (_tmpCategoryConfidence == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCategoryConfidence.toDouble())
        }
        val _tmpCategorySource: String? = entity.categorySource
        if (_tmpCategorySource == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCategorySource)
        }
        // A missing coordinate stays NULL in the column rather than becoming 0.0. Readers can
        // therefore tell "no location" apart from a real zero coordinate.
        val _tmpLatRounded: Double? = entity.latRounded
        if (_tmpLatRounded == null) {
          statement.bindNull(18)
        } else {
          statement.bindDouble(18, _tmpLatRounded)
        }
        val _tmpLngRounded: Double? = entity.lngRounded
        if (_tmpLngRounded == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpLngRounded)
        }
      }
    }
    // The update adapter uses the same nineteen SET binds as the insert, plus a twentieth for the
    // WHERE clause.
    this.__updateAdapterOfTransactionEntity = object : EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      // With UPDATE OR ABORT, a constraint violation stops the statement and raises an error, and
      // because update runs in a transaction nothing from it is kept. A WHERE that matches no row
      // is not an error and simply changes nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `transactions` SET `id` = ?,`amountPaise` = ?,`direction` = ?,`status` = ?,`payeeName` = ?,`payeeVpa` = ?,`payerAccountLast4` = ?,`bankLabel` = ?,`rrn` = ?,`timestampEvent` = ?,`timestampCaptured` = ?,`source` = ?,`episodeId` = ?,`needsReview` = ?,`category` = ?,`categoryConfidence` = ?,`categorySource` = ?,`latRounded` = ?,`lngRounded` = ? WHERE `id` = ?"

      // Indices 1 to 19 mirror the insert bind exactly. When a column is added, change both bind
      // bodies and both column lists together, or one path will write values to the wrong
      // positions.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.amountPaise)
        statement.bindText(3, __converters.fromDirection(entity.direction))
        statement.bindText(4, __converters.fromStatus(entity.status))
        val _tmpPayeeName: String? = entity.payeeName
        if (_tmpPayeeName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPayeeName)
        }
        val _tmpPayeeVpa: String? = entity.payeeVpa
        if (_tmpPayeeVpa == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPayeeVpa)
        }
        val _tmpPayerAccountLast4: String? = entity.payerAccountLast4
        if (_tmpPayerAccountLast4 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPayerAccountLast4)
        }
        val _tmpBankLabel: String? = entity.bankLabel
        if (_tmpBankLabel == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBankLabel)
        }
        val _tmpRrn: String? = entity.rrn
        if (_tmpRrn == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRrn)
        }
        statement.bindLong(10, entity.timestampEvent)
        statement.bindLong(11, entity.timestampCaptured)
        statement.bindText(12, entity.source)
        val _tmpEpisodeId: String? = entity.episodeId
        if (_tmpEpisodeId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEpisodeId)
        }
        val _tmp: Int = if (entity.needsReview) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCategory)
        }
        val _tmpCategoryConfidence: Float? = entity.categoryConfidence
        if (_tmpCategoryConfidence == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCategoryConfidence.toDouble())
        }
        val _tmpCategorySource: String? = entity.categorySource
        if (_tmpCategorySource == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCategorySource)
        }
        val _tmpLatRounded: Double? = entity.latRounded
        if (_tmpLatRounded == null) {
          statement.bindNull(18)
        } else {
          statement.bindDouble(18, _tmpLatRounded)
        }
        val _tmpLngRounded: Double? = entity.lngRounded
        if (_tmpLngRounded == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpLngRounded)
        }
        // The WHERE key is the same entity.id bound at index 1, so SET id = ? rewrites id to its
        // current value. Giving an entity a new id and calling update cannot rename a row; it just
        // finds no row with the new id.
        statement.bindText(20, entity.id)
      }
    }
  }

  /**
   * Returns what insertAndReturnId reports: the SQLite rowid of the new row, which is a number
   * separate from the text id, or -1 when OR IGNORE skipped the row. Callers that need to know
   * whether the row is new should test for -1.
   */
  public override suspend fun insert(txn: TransactionEntity): Long {
    // The flags (false, true) mean a writable connection inside a transaction. Every write in this
    // class uses the same pair.
    return performSuspending(__db, false, true) { _connection ->
      val _result: Long = __insertAdapterOfTransactionEntity.insertAndReturnId(_connection, txn)
      _result
    }
  }

  /**
   * Overwrites every column of the row whose id matches txn.id. The row count from handle is
   * dropped because the function returns Unit, so an id that matches no row passes without any
   * signal.
   */
  public override suspend fun update(txn: TransactionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfTransactionEntity.handle(_connection, txn)
  }

  /**
   * Emits the whole table with the newest timestampEvent first. Rows with equal timestamps come
   * out in no guaranteed order relative to each other.
   */
  public override fun observeAll(): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * FROM transactions ORDER BY timestampEvent DESC"
    // createFlow runs the query when collected and again after each write that invalidates the
    // transactions table, emitting a fresh list each time. Any change to any row re-runs the full
    // query. The false argument means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement on every path, including when a column
      // lookup or a converter throws partway through a row.
      try {
        // Indexes are looked up by name because SELECT * fixes no column order in this code.
        // getColumnIndexOrThrow fails before any row is read if the table and these names
        // disagree.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt,
            "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // The list starts empty. With no rows the loop never runs, and the emission is an empty
        // list, not null.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        // step moves to the next result row and returns false once rows run out, so each pass of
        // the loop maps exactly one row.
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          // Direction and status are read as text with no isNull check, matching the non-null
          // binds on insert, and are then parsed by the shared converter.
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          // Each nullable column is tested with isNull before reading, so a SQL NULL reaches the
          // entity as Kotlin null without going through a typed getter.
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          // needsReview is read as a long, and any nonzero value counts as true. A stored 1 gives
          // true and a stored 0 gives false.
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            // The REAL column is narrowed back to Float, undoing the widening done on insert.
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          // The constructor is called by position, so the argument order must match
          // TransactionEntity's parameter order. Two swapped String fields would still compile and
          // would silently exchange values.
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is released before the lambda returns its result to Room, on success and
        // on failure alike.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one transaction by id a single time and returns null when no row has that id.
   */
  public override suspend fun byId(id: String): TransactionEntity? {
    val _sql: String = "SELECT * FROM transactions WHERE id = ?"
    // The flags (true, false) mean a read-only connection with no transaction. Every one-shot read
    // in this class uses the same pair.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound before the column-index lookups. Both work on the prepared statement
        // before the first step.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // Only the first result row is mapped, because step is called once. Any further rows
        // sharing the id would be ignored.
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _result =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
        } else {
          // When no row matches, the result is null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stream version of byId: it emits the current row, or null when absent. It re-emits after any
   * write to transactions, even one that touches a different id, so collectors can see the same
   * value repeated.
   */
  public override fun observeById(id: String): Flow<TransactionEntity?> {
    val _sql: String = "SELECT * FROM transactions WHERE id = ?"
    // The id is captured by the lambda and bound again each time createFlow re-runs the query.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // The same single-step mapping as byId. Deleting the row later produces a null emission
        // rather than ending the stream.
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _result =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row once, in the same newest-first order as observeAll, instead of as a stream.
   */
  public override suspend fun allOnce(): List<TransactionEntity> {
    val _sql: String = "SELECT * FROM transactions ORDER BY timestampEvent DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // The result is fully built before the read connection is released, so callers get a
        // complete list that later writes do not change.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows that have no category and are not discarded. setCategoryIfUncategorized checks
   * category IS NULL again at write time, so a row categorized after this read is not overwritten.
   */
  public override suspend fun uncategorized(): List<TransactionEntity> {
    // The filter uses IS NULL, so a category set to an empty string counts as categorized and is
    // excluded. There is no ORDER BY, so the list order is not defined.
    val _sql: String = "SELECT * FROM transactions WHERE category IS NULL AND status != 'DISCARDED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of non-discarded rows with needsReview set, newest first. Discarding a row or
   * clearing its flag drops it from the next emission.
   */
  public override fun observeNeedsReview(): Flow<List<TransactionEntity>> {
    // needsReview = 1 matches only the exact value 1. That equals the true case because every
    // write here stores 0 or 1.
    val _sql: String =
        "SELECT * FROM transactions WHERE needsReview = 1 AND status != 'DISCARDED' ORDER BY timestampEvent DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds candidate rows with the same amount in paise and the same direction, source exactly
   * 'a11y', no rrn yet, not discarded, and timestampEvent within [from, to]. Results are sorted by
   * distance from pivot, nearest first.
   */
  public override suspend fun findPendingMatches(
    amount: Long,
    direction: Direction,
    from: Long,
    to: Long,
    pivot: Long,
  ): List<TransactionEntity> {
    // BETWEEN includes both ends. Example: with from = 1_000, to = 5_000 and pivot = 3_000, rows
    // at 2_900, 1_000 and 5_000 all qualify. The 2_900 row comes first (distance 100), then the
    // other two (both at distance 2_000) in no fixed order. If from is greater than to, nothing
    // matches.
    val _sql: String =
        "\n        SELECT * FROM transactions\n        WHERE amountPaise = ? AND direction = ?\n          AND source = 'a11y'\n          AND rrn IS NULL AND status != 'DISCARDED'\n          AND timestampEvent BETWEEN ? AND ?\n        ORDER BY ABS(timestampEvent - ?) ASC\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indices follow the placeholder order in the SQL: amount, direction, from, to,
        // pivot. pivot is bound last because its placeholder sits in ORDER BY, after the window
        // bounds.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, amount)
        _argIndex = 2
        // The direction argument passes through the same converter as stored rows, so equality
        // with the column text holds only while fromDirection keeps returning the same text.
        val _tmp: String = __converters.fromDirection(direction)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, from)
        _argIndex = 4
        _stmt.bindLong(_argIndex, to)
        _argIndex = 5
        _stmt.bindLong(_argIndex, pivot)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // The list keeps the ORDER BY ranking, so index 0 is the candidate nearest to pivot.
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp_1)
          val _tmpStatus: TxnStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_2)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_3 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same window and amount test as findPendingMatches, but it looks only at discarded rows and
   * returns just the nearest one, or null.
   */
  public override suspend fun findDiscardedMatch(
    amount: Long,
    direction: Direction,
    from: Long,
    to: Long,
    pivot: Long,
  ): TransactionEntity? {
    // LIMIT 1 after the distance sort keeps the closest row. Example: with pivot 10_000 and
    // discarded candidates at 9_000 and 10_400, the 10_400 row (distance 400) is returned. On a
    // tie, which row wins is not defined.
    val _sql: String =
        "\n        SELECT * FROM transactions\n        WHERE status = 'DISCARDED' AND rrn IS NULL AND source = 'a11y'\n          AND amountPaise = ? AND direction = ?\n          AND timestampEvent BETWEEN ? AND ?\n        ORDER BY ABS(timestampEvent - ?) ASC LIMIT 1\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, amount)
        _argIndex = 2
        val _tmp: String = __converters.fromDirection(direction)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, from)
        _argIndex = 4
        _stmt.bindLong(_argIndex, to)
        _argIndex = 5
        _stmt.bindLong(_argIndex, pivot)
        // Five arguments are bound in the same order as in findPendingMatches, because the
        // placeholders appear in the same sequence even though the static conditions come first
        // here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        // step runs once. When no row qualifies, the result is null.
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp_1)
          val _tmpStatus: TxnStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_2)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_3 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _result =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a row that holds the given rrn and direction. Because both must match, the same rrn
   * under the other direction is treated as a different transaction.
   */
  public override suspend fun findByRrn(rrn: String, direction: Direction): TransactionEntity? {
    // LIMIT 1 without ORDER BY: if several rows shared this rrn and direction, which one comes
    // back is not defined. The test rrn = ? never matches a row whose rrn is NULL.
    val _sql: String = "SELECT * FROM transactions WHERE rrn = ? AND direction = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, rrn)
        _argIndex = 2
        // The direction text comes from the same converter used on insert, so it compares equal to
        // the stored value.
        val _tmp: String = __converters.fromDirection(direction)
        _stmt.bindText(_argIndex, _tmp)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp_1)
          val _tmpStatus: TxnStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_2)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_3 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _result =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of discarded rows, newest first. Its status filter is the opposite of the one in
   * observeNeedsReview and uncategorized.
   */
  public override fun observeDiscarded(): Flow<List<TransactionEntity>> {
    val _sql: String =
        "SELECT * FROM transactions WHERE status = 'DISCARDED' ORDER BY timestampEvent DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPayeeName: Int = getColumnIndexOrThrow(_stmt, "payeeName")
        val _columnIndexOfPayeeVpa: Int = getColumnIndexOrThrow(_stmt, "payeeVpa")
        val _columnIndexOfPayerAccountLast4: Int = getColumnIndexOrThrow(_stmt, "payerAccountLast4")
        val _columnIndexOfBankLabel: Int = getColumnIndexOrThrow(_stmt, "bankLabel")
        val _columnIndexOfRrn: Int = getColumnIndexOrThrow(_stmt, "rrn")
        val _columnIndexOfTimestampEvent: Int = getColumnIndexOrThrow(_stmt, "timestampEvent")
        val _columnIndexOfTimestampCaptured: Int = getColumnIndexOrThrow(_stmt, "timestampCaptured")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfNeedsReview: Int = getColumnIndexOrThrow(_stmt, "needsReview")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCategoryConfidence: Int = getColumnIndexOrThrow(_stmt,
            "categoryConfidence")
        val _columnIndexOfCategorySource: Int = getColumnIndexOrThrow(_stmt, "categorySource")
        val _columnIndexOfLatRounded: Int = getColumnIndexOrThrow(_stmt, "latRounded")
        val _columnIndexOfLngRounded: Int = getColumnIndexOrThrow(_stmt, "lngRounded")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmountPaise: Long
          _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
          val _tmpDirection: Direction
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDirection)
          _tmpDirection = __converters.toDirection(_tmp)
          val _tmpStatus: TxnStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toStatus(_tmp_1)
          val _tmpPayeeName: String?
          if (_stmt.isNull(_columnIndexOfPayeeName)) {
            _tmpPayeeName = null
          } else {
            _tmpPayeeName = _stmt.getText(_columnIndexOfPayeeName)
          }
          val _tmpPayeeVpa: String?
          if (_stmt.isNull(_columnIndexOfPayeeVpa)) {
            _tmpPayeeVpa = null
          } else {
            _tmpPayeeVpa = _stmt.getText(_columnIndexOfPayeeVpa)
          }
          val _tmpPayerAccountLast4: String?
          if (_stmt.isNull(_columnIndexOfPayerAccountLast4)) {
            _tmpPayerAccountLast4 = null
          } else {
            _tmpPayerAccountLast4 = _stmt.getText(_columnIndexOfPayerAccountLast4)
          }
          val _tmpBankLabel: String?
          if (_stmt.isNull(_columnIndexOfBankLabel)) {
            _tmpBankLabel = null
          } else {
            _tmpBankLabel = _stmt.getText(_columnIndexOfBankLabel)
          }
          val _tmpRrn: String?
          if (_stmt.isNull(_columnIndexOfRrn)) {
            _tmpRrn = null
          } else {
            _tmpRrn = _stmt.getText(_columnIndexOfRrn)
          }
          val _tmpTimestampEvent: Long
          _tmpTimestampEvent = _stmt.getLong(_columnIndexOfTimestampEvent)
          val _tmpTimestampCaptured: Long
          _tmpTimestampCaptured = _stmt.getLong(_columnIndexOfTimestampCaptured)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpNeedsReview: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsReview).toInt()
          _tmpNeedsReview = _tmp_2 != 0
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCategoryConfidence: Float?
          if (_stmt.isNull(_columnIndexOfCategoryConfidence)) {
            _tmpCategoryConfidence = null
          } else {
            _tmpCategoryConfidence = _stmt.getDouble(_columnIndexOfCategoryConfidence).toFloat()
          }
          val _tmpCategorySource: String?
          if (_stmt.isNull(_columnIndexOfCategorySource)) {
            _tmpCategorySource = null
          } else {
            _tmpCategorySource = _stmt.getText(_columnIndexOfCategorySource)
          }
          val _tmpLatRounded: Double?
          if (_stmt.isNull(_columnIndexOfLatRounded)) {
            _tmpLatRounded = null
          } else {
            _tmpLatRounded = _stmt.getDouble(_columnIndexOfLatRounded)
          }
          val _tmpLngRounded: Double?
          if (_stmt.isNull(_columnIndexOfLngRounded)) {
            _tmpLngRounded = null
          } else {
            _tmpLngRounded = _stmt.getDouble(_columnIndexOfLngRounded)
          }
          _item =
              TransactionEntity(_tmpId,_tmpAmountPaise,_tmpDirection,_tmpStatus,_tmpPayeeName,_tmpPayeeVpa,_tmpPayerAccountLast4,_tmpBankLabel,_tmpRrn,_tmpTimestampEvent,_tmpTimestampCaptured,_tmpSource,_tmpEpisodeId,_tmpNeedsReview,_tmpCategory,_tmpCategoryConfidence,_tmpCategorySource,_tmpLatRounded,_tmpLngRounded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams (txnId, packageName) pairs from raw_events rows whose source is 'a11y'. It reads a
   * different table from every other query here.
   */
  public override fun observeCaptureApps(): Flow<List<CaptureApp>> {
    // The WHERE clause excludes NULL in both columns, so each CaptureApp receives non-null strings
    // even though its constructor accepts nullable ones.
    val _sql: String =
        "SELECT txnId, packageName FROM raw_events WHERE source = 'a11y' AND txnId IS NOT NULL AND packageName IS NOT NULL"
    // Only raw_events is watched, so writes that touch transactions alone do not re-run this
    // query.
    return createFlow(__db, false, arrayOf("raw_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CaptureApp> = mutableListOf()
        while (_stmt.step()) {
          val _item: CaptureApp
          val _tmpTxnId: String?
          if (_stmt.isNull(0)) {
            _tmpTxnId = null
          } else {
            _tmpTxnId = _stmt.getText(0)
          }
          val _tmpPackageName: String?
          if (_stmt.isNull(1)) {
            _tmpPackageName = null
          } else {
            _tmpPackageName = _stmt.getText(1)
          }
          _item = CaptureApp(_tmpTxnId,_tmpPackageName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeCaptureApps with the same SQL and mapping. With no ORDER BY, the
   * list order is not defined.
   */
  public override suspend fun captureApps(): List<CaptureApp> {
    val _sql: String =
        "SELECT txnId, packageName FROM raw_events WHERE source = 'a11y' AND txnId IS NOT NULL AND packageName IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CaptureApp> = mutableListOf()
        while (_stmt.step()) {
          val _item: CaptureApp
          val _tmpTxnId: String?
          if (_stmt.isNull(0)) {
            _tmpTxnId = null
          } else {
            _tmpTxnId = _stmt.getText(0)
          }
          val _tmpPackageName: String?
          if (_stmt.isNull(1)) {
            _tmpPackageName = null
          } else {
            _tmpPackageName = _stmt.getText(1)
          }
          _item = CaptureApp(_tmpTxnId,_tmpPackageName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes an automatic category only if the row still has none. It returns 1 when it wrote and 0
   * when no row has this id or a category is already set. The guard keeps it from replacing a
   * category stored earlier, including one from setCategoryManual.
   */
  public override suspend fun setCategoryIfUncategorized(
    id: String,
    category: String,
    conf: Float,
    source: String,
    needsReview: Boolean,
  ): Int {
    // The category IS NULL test happens in the same statement as the write, so of two calls racing
    // on one row only the first changes it. The second sees a category already set and gets 0.
    val _sql: String =
        "UPDATE transactions SET category = ?, categoryConfidence = ?, categorySource = ?, needsReview = ? WHERE id = ? AND category IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, category)
        _argIndex = 2
        _stmt.bindDouble(_argIndex, conf.toDouble())
        _argIndex = 3
        _stmt.bindText(_argIndex, source)
        _argIndex = 4
        // needsReview is sent as 1 or 0, the same encoding the adapters use.
        val _tmp: Int = if (needsReview) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 5
        _stmt.bindText(_argIndex, id)
        // step executes the UPDATE. Its return value is ignored because an UPDATE produces no
        // result rows.
        _stmt.step()
        // getTotalChangedRows reads how many rows the UPDATE just changed, and that number becomes
        // the method's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets a chosen category with confidence 1.0, source 'manual' and needsReview 0. There is no
   * guard, so it replaces any earlier category. Returns 1 if the id exists and 0 otherwise.
   */
  public override suspend fun setCategoryManual(id: String, category: String): Int {
    // Only category and id are bound. The confidence, source and needsReview values are literals
    // in the SQL.
    val _sql: String =
        "UPDATE transactions SET category = ?, categoryConfidence = 1.0, categorySource = 'manual', needsReview = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, category)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Attaches an rrn to a row that has none and is not discarded. Status and timestampCaptured are
   * overwritten, source becomes 'a11y+sms', and payeeVpa, payerAccountLast4 and bankLabel are
   * filled only where the row has NULL. Returns 1 when the claim succeeds and 0 otherwise.
   */
  public override suspend fun claimAndMerge(
    id: String,
    rrn: String,
    newStatus: TxnStatus,
    payeeVpa: String?,
    last4: String?,
    bankLabel: String?,
    capturedAt: Long,
  ): Int {
    // rrn IS NULL in the WHERE makes the claim one-time: after a call succeeds the row has an rrn,
    // so later calls on that id change nothing and return 0. With COALESCE, a stored bankLabel
    // stays even if a different one is passed. A stored NULL takes the argument, and a NULL
    // argument leaves it NULL.
    val _sql: String =
        "\n        UPDATE transactions\n        SET rrn = ?,\n            status = ?,\n            source = 'a11y+sms',\n            payeeVpa = COALESCE(payeeVpa, ?),\n            payerAccountLast4 = COALESCE(payerAccountLast4, ?),\n            bankLabel = COALESCE(bankLabel, ?),\n            timestampCaptured = ?\n        WHERE id = ? AND rrn IS NULL AND status != 'DISCARDED'\n        "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, rrn)
        _argIndex = 2
        val _tmp: String = __converters.fromStatus(newStatus)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 3
        // A null argument binds SQL NULL. COALESCE only uses the argument when the column is also
        // NULL, so a null argument can never erase a value already stored.
        if (payeeVpa == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, payeeVpa)
        }
        _argIndex = 4
        if (last4 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, last4)
        }
        _argIndex = 5
        if (bankLabel == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, bankLabel)
        }
        _argIndex = 6
        // capturedAt always replaces timestampCaptured. timestampEvent is not touched, so the row
        // keeps its place in the newest-first feeds and in match windows.
        _stmt.bindLong(_argIndex, capturedAt)
        _argIndex = 7
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // A result of 0 means no row with this id had both a NULL rrn and a non-discarded status
        // at write time.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status and rrn and marks source as 'a11y+sms'. Unlike claimAndMerge it replaces an
   * existing rrn and also acts on discarded rows. The optional detail columns and
   * timestampCaptured are left as they are.
   */
  public override suspend fun overrideStatus(
    id: String,
    newStatus: TxnStatus,
    rrn: String,
  ): Int {
    // The WHERE holds only id = ?, so the returned count is 1 whenever the row exists.
    val _sql: String =
        "UPDATE transactions SET status = ?, rrn = ?, source = 'a11y+sms' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = __converters.fromStatus(newStatus)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, rrn)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes status and timestampCaptured only while the row has no rrn, so once a row is claimed
   * the call returns 0. This SQL does not exclude discarded rows that lack an rrn.
   */
  public override suspend fun setStatusIfUnclaimed(
    id: String,
    status: TxnStatus,
    now: Long,
  ): Int {
    // The status is bound first and the id last, matching the placeholder order: status,
    // timestampCaptured, id.
    val _sql: String =
        "UPDATE transactions SET status = ?, timestampCaptured = ? WHERE id = ? AND rrn IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = __converters.fromStatus(status)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves PENDING rows whose event time is strictly before cutoff to UNCONFIRMED and returns how
   * many moved. Example: with cutoff 50_000, a pending row at 49_999 changes but one at exactly
   * 50_000 does not. Rows in any other status are never touched.
   */
  public override suspend fun ageOutPending(cutoff: Long): Int {
    // A second run with the same cutoff returns 0, because the matching rows have already left
    // PENDING.
    val _sql: String =
        "UPDATE transactions SET status = 'UNCONFIRMED' WHERE status = 'PENDING' AND timestampEvent < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears needsReview for the listed ids. Only rows that had the flag set are counted, so ids
   * already at 0, or with no row, add nothing to the result.
   */
  public override suspend fun clearNeedsReview(ids: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built on every call because the number of placeholders depends on ids.size.
    _stringBuilder.append("UPDATE transactions SET needsReview = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one ? per id, separated by commas; three ids give "?,?,?". An
    // empty list leaves "IN ()", which SQLite accepts and which matches no row, so the result is
    // 0.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND needsReview = 1")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order starting at index 1, one per placeholder. A repeated id
        // still matches its row only once, so it does not inflate the count.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // The count covers only rows that met both the id list and the needsReview = 1 condition.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks the row DISCARDED with no status guard. It returns 1 for any existing id, even one
   * already discarded, because SQLite counts every matched row it rewrites, including rewrites to
   * the same value.
   */
  public override suspend fun discard(id: String): Int {
    val _sql: String = "UPDATE transactions SET status = 'DISCARDED' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reverses a discard: a row with an rrn returns to 'CONFIRMED', and any other row takes
   * fallback. Only rows that are currently DISCARDED change, so the count is 0 for a row that is
   * not discarded.
   */
  public override suspend fun restoreDiscarded(id: String, fallback: TxnStatus): Int {
    // Example: a discarded row whose rrn is set becomes 'CONFIRMED' whatever fallback is. With rrn
    // NULL, it takes the text fromStatus produces for fallback. The 'CONFIRMED' literal must match
    // what the converter writes for that status.
    val _sql: String =
        "UPDATE transactions SET status = CASE WHEN rrn IS NOT NULL THEN 'CONFIRMED' ELSE ? END WHERE id = ? AND status = 'DISCARDED'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = __converters.fromStatus(fallback)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Discards several rows in one statement, skipping any already discarded, so the count is the
   * number newly discarded. Example: for ids [a, b, c], where b is already discarded and c has no
   * row, the result is 1.
   */
  public override suspend fun discardAll(ids: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE transactions SET status = 'DISCARDED' WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // This extra condition is what makes the count differ from discard, which also counts rows
    // that were already discarded.
    _stringBuilder.append(") AND status != 'DISCARDED'")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * requiredConverters is empty because the Converters instance is created inside this class, so
   * no converter has to be supplied from outside.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
