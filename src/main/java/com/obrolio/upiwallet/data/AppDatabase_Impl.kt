/*
 * Concrete Room database behind AppDatabase. On a fresh install it builds the six tables and their
 * indexes. When Room must recreate the schema it drops them all. On every open it checks each live
 * table against the expected columns, foreign keys and indexes, and fails on the first table that
 * differs. DAOs are built lazily, each bound to this database, while an invalidation tracker over
 * the same six table names lets observable queries re-run after writes. No auto-migrations or
 * auto-migration specs are registered.
 */
package com.obrolio.upiwallet.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so even concurrent first calls build one DAO. Each
   * later call returns that same instance.
   */
  private val _transactionDao: Lazy<TransactionDao> = lazy {
    TransactionDao_Impl(this)
  }

  private val _rawEventDao: Lazy<RawEventDao> = lazy {
    RawEventDao_Impl(this)
  }

  private val _balanceAnchorDao: Lazy<BalanceAnchorDao> = lazy {
    BalanceAnchorDao_Impl(this)
  }

  private val _userProfileDao: Lazy<UserProfileDao> = lazy {
    UserProfileDao_Impl(this)
  }

  private val _merchantRuleDao: Lazy<MerchantRuleDao> = lazy {
    MerchantRuleDao_Impl(this)
  }

  private val _budgetDao: Lazy<BudgetDao> = lazy {
    BudgetDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "9c982dfe1998ccbce98a9dc4c44e3e27", "21dab2196e536f3eb7d99379e3a69029") {
      // Builds the full version-7 schema. Every statement uses IF NOT EXISTS, so running it over
      // tables that already exist leaves their rows and shape untouched.
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // Money is stored as whole paise in an INTEGER, so sums stay exact. The primary key is a
        // TEXT id. needsReview is a NOT NULL integer flag, while category, its confidence and
        // source, and the rounded coordinates are nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` TEXT NOT NULL, `amountPaise` INTEGER NOT NULL, `direction` TEXT NOT NULL, `status` TEXT NOT NULL, `payeeName` TEXT, `payeeVpa` TEXT, `payerAccountLast4` TEXT, `bankLabel` TEXT, `rrn` TEXT, `timestampEvent` INTEGER NOT NULL, `timestampCaptured` INTEGER NOT NULL, `source` TEXT NOT NULL, `episodeId` TEXT, `needsReview` INTEGER NOT NULL, `category` TEXT, `categoryConfidence` REAL, `categorySource` TEXT, `latRounded` REAL, `lngRounded` REAL, PRIMARY KEY(`id`))")
        // Unique over the pair, so a given rrn may appear once for each direction value; a second
        // row with the same pair conflicts on insert. SQLite treats NULLs as distinct in unique
        // indexes, so any number of rows with a null rrn are allowed.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_transactions_rrn_direction` ON `transactions` (`rrn`, `direction`)")
        // Serves ordering and range scans on timestampEvent alone.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_timestampEvent` ON `transactions` (`timestampEvent`)")
        // Serves queries that fix direction and then range or order by timestampEvent; the reverse
        // column order would not help those.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_direction_timestampEvent` ON `transactions` (`direction`, `timestampEvent`)")
        // txnId is nullable and there is no foreign key, so a raw event may exist without a
        // transaction. Deleting a transaction leaves its raw events in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `raw_events` (`id` TEXT NOT NULL, `txnId` TEXT, `source` TEXT NOT NULL, `packageName` TEXT, `eventType` TEXT, `payload` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Non-unique, so many raw events can point at the same txnId.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_raw_events_txnId` ON `raw_events` (`txnId`)")
        // One row per id; baselinePaise holds the anchored balance in integer paise.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `balance_anchors` (`id` TEXT NOT NULL, `accountLabel` TEXT NOT NULL, `baselinePaise` INTEGER NOT NULL, `anchoredAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The VPAs share a single text column, ownVpasCsv. onboardedAt stays null until set, and
        // showBalance is a NOT NULL integer flag.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_profile` (`id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `ownVpasCsv` TEXT NOT NULL, `onboardedAt` INTEGER, `showBalance` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // matchKey is the primary key, so there is at most one category rule per key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `merchant_rules` (`matchKey` TEXT NOT NULL, `category` TEXT NOT NULL, `source` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`matchKey`))")
        // period is the primary key, so each period has one limit and one record of its last
        // alert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `budgets` (`period` TEXT NOT NULL, `limitPaise` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `lastAlertedThreshold` INTEGER NOT NULL, `lastAlertedPeriodStart` INTEGER NOT NULL, PRIMARY KEY(`period`))")
        // INSERT OR REPLACE keeps a single row at id 42, so re-running creation overwrites the
        // stored hash instead of adding a row. That hash must match the first string given to the
        // delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c982dfe1998ccbce98a9dc4c44e3e27')")
      }

      // Drops the six entity tables only. room_master_table stays, and its hash row is replaced
      // when createAllTables runs.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `raw_events`")
        connection.execSQL("DROP TABLE IF EXISTS `balance_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `user_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `merchant_rules`")
        connection.execSQL("DROP TABLE IF EXISTS `budgets`")
      }

      // Starts change tracking on this connection. Flow queries such as
      // BalanceAnchorDao.observeAll depend on it to learn that a table was written.
      public override fun onOpen(connection: SQLiteConnection): Unit {
        internalInitInvalidationTracker(connection)
      }

      // Runs before migration steps touch the tables.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // For each table in turn, builds the expected TableInfo, reads the live one with read, and
      // compares the two with equals. The first mismatch returns at once with a failed result, so
      // later tables are not checked. A valid result is returned only after all six match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // TableInfo.Column takes: name, SQL type, notNull, position in the primary key (0 means
        // not part of it), default value (null means none expected) and origin. Here only id has
        // position 1. A nullable column such as payeeName carries false for notNull and must stay
        // nullable in the live table.
        _columnsTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("amountPaise", TableInfo.Column("amountPaise", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("direction", TableInfo.Column("direction", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("payeeName", TableInfo.Column("payeeName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("payeeVpa", TableInfo.Column("payeeVpa", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("payerAccountLast4", TableInfo.Column("payerAccountLast4", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("bankLabel", TableInfo.Column("bankLabel", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("rrn", TableInfo.Column("rrn", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("timestampEvent", TableInfo.Column("timestampEvent", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("timestampCaptured", TableInfo.Column("timestampCaptured",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("episodeId", TableInfo.Column("episodeId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("needsReview", TableInfo.Column("needsReview", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("categoryConfidence", TableInfo.Column("categoryConfidence",
            "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("categorySource", TableInfo.Column("categorySource", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("latRounded", TableInfo.Column("latRounded", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("lngRounded", TableInfo.Column("lngRounded", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Empty set, so the live table must have no foreign keys to match.
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index name, uniqueness flag, column order and sort order all take part in the
        // comparison. They must agree exactly with the CREATE INDEX statements in createAllTables.
        _indicesTransactions.add(TableInfo.Index("index_transactions_rrn_direction", true,
            listOf("rrn", "direction"), listOf("ASC", "ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_timestampEvent", false,
            listOf("timestampEvent"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_direction_timestampEvent",
            false, listOf("direction", "timestampEvent"), listOf("ASC", "ASC")))
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions,
            _foreignKeysTransactions, _indicesTransactions)
        // Reads the live columns, foreign keys and indexes of transactions from the open
        // connection.
        val _existingTransactions: TableInfo = read(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          // The message names the table and entity class, then prints the expected and found
          // descriptions; trimMargin strips everything up to each leading bar.
          return RoomOpenDelegate.ValidationResult(false, """
              |transactions(com.obrolio.upiwallet.data.TransactionEntity).
              | Expected:
              |""".trimMargin() + _infoTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingTransactions)
        }
        // Same check for raw_events: id is the primary key, txnId is nullable, and its index is
        // not unique.
        val _columnsRawEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRawEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("txnId", TableInfo.Column("txnId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("packageName", TableInfo.Column("packageName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("eventType", TableInfo.Column("eventType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRawEvents.put("capturedAt", TableInfo.Column("capturedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRawEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRawEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRawEvents.add(TableInfo.Index("index_raw_events_txnId", false, listOf("txnId"),
            listOf("ASC")))
        val _infoRawEvents: TableInfo = TableInfo("raw_events", _columnsRawEvents,
            _foreignKeysRawEvents, _indicesRawEvents)
        val _existingRawEvents: TableInfo = read(connection, "raw_events")
        if (!_infoRawEvents.equals(_existingRawEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |raw_events(com.obrolio.upiwallet.data.RawEventEntity).
              | Expected:
              |""".trimMargin() + _infoRawEvents + """
              |
              | Found:
              |""".trimMargin() + _existingRawEvents)
        }
        // balance_anchors expects four NOT NULL columns with no foreign keys or indexes.
        val _columnsBalanceAnchors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBalanceAnchors.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceAnchors.put("accountLabel", TableInfo.Column("accountLabel", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceAnchors.put("baselinePaise", TableInfo.Column("baselinePaise", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBalanceAnchors.put("anchoredAt", TableInfo.Column("anchoredAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBalanceAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBalanceAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBalanceAnchors: TableInfo = TableInfo("balance_anchors", _columnsBalanceAnchors,
            _foreignKeysBalanceAnchors, _indicesBalanceAnchors)
        val _existingBalanceAnchors: TableInfo = read(connection, "balance_anchors")
        if (!_infoBalanceAnchors.equals(_existingBalanceAnchors)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |balance_anchors(com.obrolio.upiwallet.data.BalanceAnchorEntity).
              | Expected:
              |""".trimMargin() + _infoBalanceAnchors + """
              |
              | Found:
              |""".trimMargin() + _existingBalanceAnchors)
        }
        // user_profile: onboardedAt is its only nullable column; showBalance is NOT NULL.
        val _columnsUserProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserProfile.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("ownVpasCsv", TableInfo.Column("ownVpasCsv", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("onboardedAt", TableInfo.Column("onboardedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("showBalance", TableInfo.Column("showBalance", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserProfile: TableInfo = TableInfo("user_profile", _columnsUserProfile,
            _foreignKeysUserProfile, _indicesUserProfile)
        val _existingUserProfile: TableInfo = read(connection, "user_profile")
        if (!_infoUserProfile.equals(_existingUserProfile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_profile(com.obrolio.upiwallet.data.UserProfileEntity).
              | Expected:
              |""".trimMargin() + _infoUserProfile + """
              |
              | Found:
              |""".trimMargin() + _existingUserProfile)
        }
        // merchant_rules: all four columns are NOT NULL, with matchKey as the primary key.
        val _columnsMerchantRules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMerchantRules.put("matchKey", TableInfo.Column("matchKey", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMerchantRules.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMerchantRules.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMerchantRules.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMerchantRules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMerchantRules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMerchantRules: TableInfo = TableInfo("merchant_rules", _columnsMerchantRules,
            _foreignKeysMerchantRules, _indicesMerchantRules)
        val _existingMerchantRules: TableInfo = read(connection, "merchant_rules")
        if (!_infoMerchantRules.equals(_existingMerchantRules)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |merchant_rules(com.obrolio.upiwallet.data.MerchantRuleEntity).
              | Expected:
              |""".trimMargin() + _infoMerchantRules + """
              |
              | Found:
              |""".trimMargin() + _existingMerchantRules)
        }
        // budgets: the last table checked. All five columns are NOT NULL and period is the primary
        // key.
        val _columnsBudgets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBudgets.put("period", TableInfo.Column("period", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgets.put("limitPaise", TableInfo.Column("limitPaise", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgets.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgets.put("lastAlertedThreshold", TableInfo.Column("lastAlertedThreshold",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBudgets.put("lastAlertedPeriodStart", TableInfo.Column("lastAlertedPeriodStart",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBudgets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBudgets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBudgets: TableInfo = TableInfo("budgets", _columnsBudgets, _foreignKeysBudgets,
            _indicesBudgets)
        val _existingBudgets: TableInfo = read(connection, "budgets")
        if (!_infoBudgets.equals(_existingBudgets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |budgets(com.obrolio.upiwallet.data.BudgetEntity).
              | Expected:
              |""".trimMargin() + _infoBudgets + """
              |
              | Found:
              |""".trimMargin() + _existingBudgets)
        }
        // Reached only when all six tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // No work after first creation or after migration.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }
    }
    return _openDelegate
  }

  /**
   * No FTS shadow tables and no views exist, so both maps stay empty. Only the six names listed
   * here can be observed; a write to any other table would not notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "transactions", "raw_events",
        "balance_anchors", "user_profile", "merchant_rules", "budgets")
  }

  /**
   * false tells Room that no table here has foreign keys, matching the empty foreign-key sets
   * checked above. Rows are deleted, but the tables and room_master_table stay.
   */
  public override fun clearAllTables() {
    super.performClear(false, "transactions", "raw_events", "balance_anchors", "user_profile",
        "merchant_rules", "budgets")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room uses this map
   * to check that every required converter was supplied to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.requiredConverters)
    _typeConvertersMap.put(RawEventDao::class, RawEventDao_Impl.requiredConverters)
    _typeConvertersMap.put(BalanceAnchorDao::class, BalanceAnchorDao_Impl.requiredConverters)
    _typeConvertersMap.put(UserProfileDao::class, UserProfileDao_Impl.requiredConverters)
    _typeConvertersMap.put(MerchantRuleDao::class, MerchantRuleDao_Impl.requiredConverters)
    _typeConvertersMap.put(BudgetDao::class, BudgetDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs exist.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Empty, so any upgrade to version 7 depends on the migrations the builder is given.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO held in its field.
   */
  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun rawEventDao(): RawEventDao = _rawEventDao.value

  public override fun balanceAnchorDao(): BalanceAnchorDao = _balanceAnchorDao.value

  public override fun userProfileDao(): UserProfileDao = _userProfileDao.value

  public override fun merchantRuleDao(): MerchantRuleDao = _merchantRuleDao.value

  public override fun budgetDao(): BudgetDao = _budgetDao.value
}
