/*
 * Runs the repository and DAOs against a real Room database. Before each test, setUp builds a
 * fresh in-memory AppDatabase and hands it to ServiceLocator. repo then reaches the same database
 * through the locator, and the tests can also query the DAOs directly to check what was written.
 * One test instead builds a file-backed database so it can tamper with the file between two opens.
 * tearDown closes only the in-memory database.
 */
package com.obrolio.upiwallet.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.mutableStateListOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.settings.FieldState
import com.obrolio.upiwallet.ui.settings.saveBalanceAnchors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    /**
     * A getter, not a stored value, so it reads the repository only after setUp has called
     * ServiceLocator.init with this test's database.
     */
    private val repo get() = ServiceLocator.repository

    @Before
    fun setUp() {
        // Main-thread queries are allowed because runBlocking runs the DAO calls on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        // Must run before any use of repo, since the repository comes from this call.
        ServiceLocator.init(ctx, db)
    }

    @After
    fun tearDown() = db.close()

    /**
     * Only id, bank reference (rrn) and status vary; every row is a 25_000 paise debit,
     * timestamped 1_000 and 1_001.
     */
    private fun txn(id: String, rrn: String?, status: TxnStatus) = TransactionEntity(
        id, 25_000, Direction.DEBIT, status, "Asha Stores", "asha@okaxis", null, null, rrn,
        1_000, 1_001, "a11y", null, false, null, null, null, null, null,
    )

    /**
     * File-backed so the rows outlive close() and a second builder reopens the same file; each
     * caller closes what it opens.
     */
    private fun fileDb(name: String) = Room.databaseBuilder<AppDatabase>(ctx, name, factory = { AppDatabase_Impl() })
        .allowMainThreadQueries().build()

    /** Without room_master_table Room checks the tables against onValidateSchema on open. */
    @Test
    fun fileDatabaseReopensAndValidatesAgainstTheSchema() = runBlocking {
        val first = fileDb("validate.db")
        first.transactionDao().insert(txn("t1", "111", TxnStatus.CONFIRMED))
        first.close()
        val path = ctx.getDatabasePath("validate.db").path
        // Raw SQLite access, outside Room, removes Room's bookkeeping table while the schema
        // tables and the row stay.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE room_master_table")
        }
        val again = fileDb("validate.db")
        assertEquals(listOf("t1"), again.transactionDao().allOnce().map { it.id })
        again.close()
    }

    @Test
    fun removeForUndoThenRestoreRemoved() = runBlocking {
        db.transactionDao().insert(txn("plain", null, TxnStatus.PENDING))
        db.transactionDao().insert(txn("banked", "222", TxnStatus.UNCONFIRMED))

        // removeForUndo returns the status the row had; a second call on the same id and an
        // unknown id both give null.
        assertEquals(TxnStatus.PENDING, repo.removeForUndo("plain"))
        assertNull("already removed", repo.removeForUndo("plain"))
        assertNull("unknown id", repo.removeForUndo("nope"))
        assertEquals(TxnStatus.UNCONFIRMED, repo.removeForUndo("banked"))
        // Removed rows stay in the table and show up in observeRemovedTransactions until they are
        // restored.
        assertEquals(setOf("plain", "banked"), repo.observeRemovedTransactions().first().map { it.id }.toSet())

        // restoreRemoved returns the number of rows brought back, so restoring "plain" a second
        // time gives 0.
        assertEquals(1, repo.restoreRemoved("plain", TxnStatus.PENDING))
        assertEquals(1, repo.restoreRemoved("banked", TxnStatus.UNCONFIRMED))
        assertEquals(0, repo.restoreRemoved("plain", TxnStatus.UNCONFIRMED))
        assertEquals(TxnStatus.PENDING, repo.transactionById("plain")!!.status)
        // A row carrying a bank reference comes back CONFIRMED whatever the fallback.
        assertEquals(TxnStatus.CONFIRMED, repo.transactionById("banked")!!.status)
        assertTrue(repo.observeRemovedTransactions().first().isEmpty())
    }

    @Test
    fun failingAnchorSaveRollsBackTheClear() = runBlocking {
        // A baseline of 500_00 paise (₹500), anchored at time 10, that the failing save below must
        // leave in place.
        val old = BalanceAnchorEntity("old", "HDFC", 500_00, 10)
        repo.upsertAnchor(old)
        val fields = mutableStateListOf(
            FieldState("a", "HDFC", 0, "1,200.50"),
            FieldState("b", "SBI", 0, "12x"),
        )
        // "12x" does not parse, so the save throws. The old anchor surviving shows that the clear
        // and the inserts succeed or fail together.
        assertTrue(runCatching { saveBalanceAnchors(fields) }.isFailure)
        assertEquals(listOf(old), repo.anchors())

        fields[1].text = "300"
        saveBalanceAnchors(fields)
        val saved = repo.observeAnchors().first().sortedBy { it.accountLabel }
        // "1,200.50" becomes 120_050 paise and "300" becomes 30_000; the grouping comma is
        // accepted.
        assertEquals(listOf("HDFC" to 120_050L, "SBI" to 300_00L), saved.map { it.accountLabel to it.baselinePaise })
        // Every anchor written by one save shares a single anchoredAt.
        assertEquals(1, saved.map { it.anchoredAt }.distinct().size)
        assertEquals(2, db.balanceAnchorDao().count())
    }

    @Test
    fun budgetsUpsertAndDeleteByPeriod() = runBlocking {
        repo.upsertBudget(BudgetEntity("DAY", 500_00, 1))
        repo.upsertBudget(BudgetEntity("MONTH", 20_000_00, 1, lastAlertedThreshold = 80, lastAlertedPeriodStart = 7))
        // Upserting the same period replaces the DAY row, so its limit 800_00 and the 2 win.
        repo.upsertBudget(BudgetEntity("DAY", 800_00, 2))
        assertEquals(
            listOf(BudgetEntity("DAY", 800_00, 2), BudgetEntity("MONTH", 20_000_00, 1, 80, 7)),
            repo.observeBudgets().first().sortedBy { it.period },
        )
        repo.deleteBudget("DAY")
        // Deleting a period that has no row ("WEEK") is a no-op and does not throw.
        repo.deleteBudget("WEEK")
        assertEquals(listOf("MONTH"), db.budgetDao().all().map { it.period })
    }

    @Test
    fun profileUpsertAndObserve() = runBlocking {
        assertNull(repo.observeProfile().first())
        repo.upsertProfile(UserProfileEntity("me", " Asha Rao ", "asha@okhdfc, ASHA@ybl ,", null, true))
        // Same id "me", so this replaces the first profile; onboardedAt and showBalance come from
        // the second call.
        repo.upsertProfile(UserProfileEntity("me", " Asha Rao ", "asha@okhdfc, ASHA@ybl ,", 42, false))
        val p = repo.observeProfile().first()!!
        // The VPA text is split on commas, trimmed and lowercased, and the empty piece after the
        // trailing comma is dropped.
        assertEquals(setOf("asha@okhdfc", "asha@ybl"), p.ownVpaSet())
        assertEquals(setOf("asha rao"), p.ownNameSet())
        assertEquals(42L to false, p.onboardedAt to p.showBalance)
        assertEquals(p, db.userProfileDao().get())
    }
}
