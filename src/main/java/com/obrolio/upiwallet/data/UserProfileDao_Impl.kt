/*
 * Implements UserProfileDao over a RoomDatabase with literal SQL on user_profile. upsert is a
 * transactional write. get and observe run the same SELECT with LIMIT 1, once read-only and once
 * inside a Flow that reruns on each change to the table, and both return null when the table has
 * no row. Nullable onboardedAt and Boolean showBalance are converted to SQLite NULL and integers
 * on the way in and back on the way out.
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
public class UserProfileDao_Impl(
  __db: RoomDatabase,
) : UserProfileDao {
  private val __db: RoomDatabase

  /**
   * Made once in init and reused by every upsert for the statement text and field binding.
   */
  private val __insertAdapterOfUserProfileEntity: EntityInsertAdapter<UserProfileEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserProfileEntity = object : EntityInsertAdapter<UserProfileEntity>() {
      // OR REPLACE removes the row with the same id and inserts this one, so upsert never fails
      // on a duplicate.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_profile` (`id`,`displayName`,`ownVpasCsv`,`onboardedAt`,`showBalance`) VALUES (?,?,?,?,?)"

      // onboardedAt may be null and is bound as SQL NULL; showBalance is stored as 1 or 0.
      protected override fun bind(statement: SQLiteStatement, entity: UserProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.displayName)
        statement.bindText(3, entity.ownVpasCsv)
        val _tmpOnboardedAt: Long? = entity.onboardedAt
        // A null Long has no integer to bind, so the column is set to SQL NULL explicitly.
        if (_tmpOnboardedAt == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpOnboardedAt)
        }
        val _tmp: Int = if (entity.showBalance) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction.
   */
  public override suspend fun upsert(profile: UserProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserProfileEntity.insert(_connection, profile)
  }

  /**
   * The first row, or null when the table is empty.
   */
  public override suspend fun get(): UserProfileEntity? {
    val _sql: String = "SELECT * FROM user_profile LIMIT 1"
    // The true, false pair makes this a read-only call with no transaction around it.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looking columns up by name throws immediately if the schema lacks one, instead of
        // reading a wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfOwnVpasCsv: Int = getColumnIndexOrThrow(_stmt, "ownVpasCsv")
        val _columnIndexOfOnboardedAt: Int = getColumnIndexOrThrow(_stmt, "onboardedAt")
        val _columnIndexOfShowBalance: Int = getColumnIndexOrThrow(_stmt, "showBalance")
        val _result: UserProfileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpOwnVpasCsv: String
          _tmpOwnVpasCsv = _stmt.getText(_columnIndexOfOwnVpasCsv)
          val _tmpOnboardedAt: Long?
          if (_stmt.isNull(_columnIndexOfOnboardedAt)) {
            _tmpOnboardedAt = null
          } else {
            _tmpOnboardedAt = _stmt.getLong(_columnIndexOfOnboardedAt)
          }
          val _tmpShowBalance: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, not only the 1 that bind writes.
          _tmp = _stmt.getLong(_columnIndexOfShowBalance).toInt()
          _tmpShowBalance = _tmp != 0
          _result = UserProfileEntity(_tmpId,_tmpDisplayName,_tmpOwnVpasCsv,_tmpOnboardedAt,_tmpShowBalance)
        } else {
          // No row means no profile has been saved yet, so callers get null rather than an
          // exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the first row (or null) and re-emits on each change to `user_profile`.
   */
  public override fun observe(): Flow<UserProfileEntity?> {
    val _sql: String = "SELECT * FROM user_profile LIMIT 1"
    // createFlow watches user_profile, so every upsert reruns this query and emits the new row;
    // false keeps the read outside a transaction.
    return createFlow(__db, false, arrayOf("user_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfOwnVpasCsv: Int = getColumnIndexOrThrow(_stmt, "ownVpasCsv")
        val _columnIndexOfOnboardedAt: Int = getColumnIndexOrThrow(_stmt, "onboardedAt")
        val _columnIndexOfShowBalance: Int = getColumnIndexOrThrow(_stmt, "showBalance")
        val _result: UserProfileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpOwnVpasCsv: String
          _tmpOwnVpasCsv = _stmt.getText(_columnIndexOfOwnVpasCsv)
          val _tmpOnboardedAt: Long?
          if (_stmt.isNull(_columnIndexOfOnboardedAt)) {
            _tmpOnboardedAt = null
          } else {
            _tmpOnboardedAt = _stmt.getLong(_columnIndexOfOnboardedAt)
          }
          val _tmpShowBalance: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfShowBalance).toInt()
          _tmpShowBalance = _tmp != 0
          _result = UserProfileEntity(_tmpId,_tmpDisplayName,_tmpOwnVpasCsv,_tmpOnboardedAt,_tmpShowBalance)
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
   * Empty because the nullable Long and Boolean columns are converted inline in bind and in the
   * readers above, not by TypeConverters.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
