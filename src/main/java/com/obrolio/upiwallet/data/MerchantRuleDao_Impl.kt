/*
 * Implements MerchantRuleDao over a RoomDatabase, running each call inside performSuspending with
 * explicit read-only and transaction flags. upsert binds the four entity fields into an INSERT OR
 * REPLACE through an insert adapter built once in init, so a rule whose matchKey already exists
 * replaces the old row. all prepares a SELECT, resolves each column's index by name once, then
 * steps through the rows building MerchantRuleEntity objects. The statement is closed in a finally
 * block, even when reading throws.
 */
package com.obrolio.upiwallet.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MerchantRuleDao_Impl(
  __db: RoomDatabase,
) : MerchantRuleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMerchantRuleEntity: EntityInsertAdapter<MerchantRuleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMerchantRuleEntity = object : EntityInsertAdapter<MerchantRuleEntity>() {
      // Because matchKey is the primary key, REPLACE deletes the clashing row and inserts the new
      // one, which is what makes upsert work.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `merchant_rules` (`matchKey`,`category`,`source`,`updatedAt`) VALUES (?,?,?,?)"

      // Bind positions are 1-based and must follow the column order in the INSERT text above.
      protected override fun bind(statement: SQLiteStatement, entity: MerchantRuleEntity) {
        statement.bindText(1, entity.matchKey)
        statement.bindText(2, entity.category)
        statement.bindText(3, entity.source)
        statement.bindLong(4, entity.updatedAt)
      }
    }
  }

  /**
   * The flags ask for a write connection inside a transaction.
   */
  public override suspend fun upsert(rule: MerchantRuleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMerchantRuleEntity.insert(_connection, rule)
  }

  public override suspend fun all(): List<MerchantRuleEntity> {
    val _sql: String = "SELECT * FROM merchant_rules"
    // Read-only and with no transaction; an empty table yields an empty list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Fails fast if the result lacks a named column, rather than reading from a wrong
        // position.
        val _columnIndexOfMatchKey: Int = getColumnIndexOrThrow(_stmt, "matchKey")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MerchantRuleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MerchantRuleEntity
          val _tmpMatchKey: String
          _tmpMatchKey = _stmt.getText(_columnIndexOfMatchKey)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MerchantRuleEntity(_tmpMatchKey,_tmpCategory,_tmpSource,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column here is a plain String or Long.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
