/*
 * Implements BudgetDao over a RoomDatabase with literal SQL on the budgets table, keyed by period.
 * upsert and delete are transactional writes through performSuspending. all is a read-only
 * snapshot, and observeAll wraps the same SELECT in a Flow that reruns on each change to budgets.
 * Rows are read by column name into BudgetEntity, with the alert threshold converted between Int
 * and SQLite's 64-bit integer, and each statement is closed in finally even when reading throws.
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
public class BudgetDao_Impl(
  __db: RoomDatabase,
) : BudgetDao {
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by every upsert; it holds the statement text and the binding.
   */
  private val __insertAdapterOfBudgetEntity: EntityInsertAdapter<BudgetEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBudgetEntity = object : EntityInsertAdapter<BudgetEntity>() {
      // OR REPLACE removes the row with the same period and inserts this one, so each period keeps
      // one budget.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `budgets` (`period`,`limitPaise`,`updatedAt`,`lastAlertedThreshold`,`lastAlertedPeriodStart`) VALUES (?,?,?,?,?)"

      // Bind positions are 1-based and follow the column list in the query above.
      protected override fun bind(statement: SQLiteStatement, entity: BudgetEntity) {
        statement.bindText(1, entity.period)
        statement.bindLong(2, entity.limitPaise)
        statement.bindLong(3, entity.updatedAt)
        // SQLite stores integers as 64-bit, so the Int threshold is widened with toLong here and
        // narrowed back with toInt when rows are read.
        statement.bindLong(4, entity.lastAlertedThreshold.toLong())
        statement.bindLong(5, entity.lastAlertedPeriodStart)
      }
    }
  }

  /**
   * Runs as a write inside a transaction.
   */
  public override suspend fun upsert(budget: BudgetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBudgetEntity.insert(_connection, budget)
  }

  /**
   * Emits every budget and re-emits the full list on each change to `budgets`.
   */
  public override fun observeAll(): Flow<List<BudgetEntity>> {
    val _sql: String = "SELECT * FROM budgets"
    // createFlow reruns this block after any write to budgets, so each upsert or delete yields a
    // fresh full list; false keeps the read outside a transaction.
    return createFlow(__db, false, arrayOf("budgets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Resolving columns by name throws at once if the table lacks one, rather than reading a
        // wrong index.
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfLimitPaise: Int = getColumnIndexOrThrow(_stmt, "limitPaise")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfLastAlertedThreshold: Int = getColumnIndexOrThrow(_stmt, "lastAlertedThreshold")
        val _columnIndexOfLastAlertedPeriodStart: Int = getColumnIndexOrThrow(_stmt, "lastAlertedPeriodStart")
        val _result: MutableList<BudgetEntity> = mutableListOf()
        // Each step advances to the next row; an empty table ends the loop immediately and
        // produces an empty list.
        while (_stmt.step()) {
          val _item: BudgetEntity
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpLimitPaise: Long
          _tmpLimitPaise = _stmt.getLong(_columnIndexOfLimitPaise)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpLastAlertedThreshold: Int
          // getLong then toInt undoes the widening done at bind time, giving back the stored Int.
          _tmpLastAlertedThreshold = _stmt.getLong(_columnIndexOfLastAlertedThreshold).toInt()
          val _tmpLastAlertedPeriodStart: Long
          _tmpLastAlertedPeriodStart = _stmt.getLong(_columnIndexOfLastAlertedPeriodStart)
          _item = BudgetEntity(_tmpPeriod,_tmpLimitPaise,_tmpUpdatedAt,_tmpLastAlertedThreshold,_tmpLastAlertedPeriodStart)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows as observeAll once, without watching for later changes.
   */
  public override suspend fun all(): List<BudgetEntity> {
    val _sql: String = "SELECT * FROM budgets"
    // Read-only and outside a transaction; an empty table yields an empty list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfLimitPaise: Int = getColumnIndexOrThrow(_stmt, "limitPaise")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfLastAlertedThreshold: Int = getColumnIndexOrThrow(_stmt, "lastAlertedThreshold")
        val _columnIndexOfLastAlertedPeriodStart: Int = getColumnIndexOrThrow(_stmt, "lastAlertedPeriodStart")
        val _result: MutableList<BudgetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BudgetEntity
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpLimitPaise: Long
          _tmpLimitPaise = _stmt.getLong(_columnIndexOfLimitPaise)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpLastAlertedThreshold: Int
          _tmpLastAlertedThreshold = _stmt.getLong(_columnIndexOfLastAlertedThreshold).toInt()
          val _tmpLastAlertedPeriodStart: Long
          _tmpLastAlertedPeriodStart = _stmt.getLong(_columnIndexOfLastAlertedPeriodStart)
          _item = BudgetEntity(_tmpPeriod,_tmpLimitPaise,_tmpUpdatedAt,_tmpLastAlertedThreshold,_tmpLastAlertedPeriodStart)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(period: String): Unit {
    // A period with no budget matches no row and raises no error.
    val _sql: String = "DELETE FROM budgets WHERE period = ?"
    // The false, true pair makes this a write run inside a transaction, like upsert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The period string fills the one placeholder at position 1.
        _stmt.bindText(_argIndex, period)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column maps straight to a String, Long or Int.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
