/*
 * Round-trips a backup through Downloads, merges one into a database that already holds rows, and
 * rejects broken files, all against Robolectric and an in-memory Room database. A fake Downloads
 * provider records each file that `Backup.writeToDownloads` creates. `fill` seeds a database from
 * a `Backup.Snapshot`, and `snapshot` reads one back in a fixed order, so two databases can be
 * compared with a single equality. Each test gets a fresh database from `setUp`, and `tearDown`
 * closes it.
 */
package com.obrolio.upiwallet.util

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.MerchantRuleEntity
import com.obrolio.upiwallet.data.RawEventEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class BackupTest {
    /** Stands in for MediaStore's Downloads: one file per insert, listed by query. */
    class FakeDownloads : ContentProvider() {
        /**
         * Files are kept in insert order, and the id handed back for entry i is i + 1, which
         * `query` uses to pick a single row.
         */
        val files = mutableListOf<File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The file name comes from DISPLAY_NAME, so two inserts with the same name would add
            // two list entries but share one file.
            val file = File(context!!.cacheDir, values!!.getAsString(MediaStore.Downloads.DISPLAY_NAME))
            files += file
            // A stream stands in for the file descriptor, which Robolectric can't close on Java 17.
            return ContentUris.withAppendedId(uri, files.size.toLong()).also {
                // Once the supplier is registered, opening the returned uri for writing through
                // the shadowed resolver writes straight into the cache file.
                shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() }
            }
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Downloads.DISPLAY_NAME)).apply {
                // A uri without a numeric last segment falls back to -1, which lists every file.
                val id = runCatching { ContentUris.parseId(uri) }.getOrDefault(-1L)
                // For example, id 2 keeps only `files[1]`, and id -1 keeps all of them.
                files.filterIndexed { i, _ -> id < 0 || i + 1L == id }.forEach { addRow(arrayOf(it.name)) }
            }
        /**
         * Updates always report one row and deletes none, and neither changes `files`.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase

    /**
     * Each call gives a new, empty database, and main-thread queries are allowed because the tests
     * call DAOs from `runBlocking` on the test thread.
     */
    private fun newDb() = Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() })
        .allowMainThreadQueries().build()

    /**
     * Only id, rrn and direction vary, so two rows can differ by nothing more than those fields.
     */
    private fun txn(id: String, rrn: String?, dir: Direction = Direction.DEBIT) = TransactionEntity(
        id, 12_345, dir, TxnStatus.CONFIRMED, "Asha Stores", "asha@okaxis", "1234", "HDFC", rrn,
        1_700_000_000_000, 1_700_000_000_500, "sms", "ep1", true, "Food", 0.1f, "rule", 12.972, 77.595,
    )

    /**
     * t1 and t3 share rrn 111 but not direction, t4 has every nullable field null and is PENDING,
     * and r3 points at no transaction.
     */
    private val full = Backup.Snapshot(
        transactions = listOf(
            txn("t1", "111"), txn("t2", "222"), txn("t3", "111", Direction.CREDIT),
            txn("t4", null).copy(payeeName = null, payeeVpa = null, payerAccountLast4 = null, bankLabel = null,
                episodeId = null, needsReview = false, category = null, categoryConfidence = null,
                categorySource = null, latRounded = null, lngRounded = null, status = TxnStatus.PENDING),
        ),
        rawEvents = listOf(
            RawEventEntity("r1", "t1", "sms", null, null, "Rs 123.45 debited", 5),
            RawEventEntity("r2", "t2", "a11y", "com.example.pay", "32", "Paid ₹123.45", 6),
            RawEventEntity("r3", null, "sms", null, null, "unlinked", 7),
        ),
        anchors = listOf(BalanceAnchorEntity("a1", "HDFC", 50_000_00, 9), BalanceAnchorEntity("a2", "SBI", 1_00, 9)),
        profile = UserProfileEntity("me", "Asha Rao", "asha@okhdfc", 3, false),
        merchantRules = listOf(MerchantRuleEntity("asha@okaxis", "Food", "manual", 4)),
        budgets = listOf(BudgetEntity("MONTH", 20_000_00, 8, 80, 1_000)),
    )

    @Before
    fun setUp() {
        db = newDb()
    }

    @After
    fun tearDown() = db.close()

    /**
     * The profile is written only when the snapshot has one.
     */
    private suspend fun fill(d: AppDatabase, s: Backup.Snapshot) {
        s.transactions.forEach { d.transactionDao().insert(it) }
        s.rawEvents.forEach { d.rawEventDao().insert(it) }
        s.anchors.forEach { d.balanceAnchorDao().upsert(it) }
        s.profile?.let { d.userProfileDao().upsert(it) }
        s.merchantRules.forEach { d.merchantRuleDao().upsert(it) }
        s.budgets.forEach { d.budgetDao().upsert(it) }
    }

    /**
     * Sorting by id makes equality independent of the row order the database returns, while
     * merchant rules and budgets stay as read.
     */
    private suspend fun snapshot(d: AppDatabase) = Backup.snapshotOf(d).let { s ->
        s.copy(transactions = s.transactions.sortedBy { it.id }, rawEvents = s.rawEvents.sortedBy { it.id },
            anchors = s.anchors.sortedBy { it.id })
    }

    /**
     * Writes the text to a fresh temp file and returns it as a file uri, so restores read exactly
     * these bytes.
     */
    private fun fileOf(text: String): Uri =
        Uri.fromFile(File.createTempFile("backup", ".json", ctx.cacheDir).apply { writeText(text) })

    @Test
    fun writeThenRestoreIntoEmptyDatabaseGivesBackEveryRow() = runBlocking {
        // Registered under the MediaStore authority, this provider receives the inserts from
        // `writeToDownloads`.
        val downloads = Robolectric.setupContentProvider(FakeDownloads::class.java, MediaStore.AUTHORITY)
        fill(db, full)
        val first = Backup.writeToDownloads(ctx, db)
        assertFalse(first.keptOlder)
        val second = Backup.writeToDownloads(ctx, db)
        // A second save into the same Downloads reports that an older backup was kept, takes a new
        // name, and both files stay, in order.
        assertTrue(second.keptOlder)
        assertNotEquals(first.fileName, second.fileName)
        assertEquals(listOf(first.fileName, second.fileName), downloads.files.map { it.name })
        assertTrue(Backup.savedMessage(second.fileName, true).contains(second.fileName))

        val empty = newDb()
        val r = Backup.restoreFromUri(ctx, empty, Uri.fromFile(downloads.files[0]))
        // The summary sentence below spells out the same counts: 4 payments, 3 messages, 2
        // balances, the profile, 1 rule and 1 budget.
        assertEquals(Backup.RestoreResult(4, 0, 3, 2, 0, true, 1, 1, false, false), r)
        assertEquals(snapshot(db), snapshot(empty))
        empty.close()
        assertEquals(
            "Restored 4 payments, 3 captured messages, 2 balances, your profile, 1 category rule, 1 budget.",
            Backup.restoreSummary(r),
        )
    }

    @Test
    fun restoreSkipsRowsAlreadyHereAndTheirOrphanedRawEvents() = runBlocking {
        // t1 is here by id; t2's payment is here under another id (same rrn and direction).
        fill(db, Backup.Snapshot(
            transactions = listOf(txn("t1", "111"), txn("local2", "222")),
            rawEvents = emptyList(),
            anchors = listOf(BalanceAnchorEntity("mine", "HDFC", 7_00, 20)),
            profile = UserProfileEntity("local", "Asha R", "", null, true),
            merchantRules = emptyList(),
            budgets = emptyList(),
        ))
        // Here t1 is skipped by id and t2 because local2 has rrn 222 and DEBIT. t3 is restored
        // even though it shares rrn 111 with t1, because it is a CREDIT, and t4, with no rrn, is
        // restored too.
        val r = Backup.restoreFromUri(ctx, db, fileOf(Backup.encode(full, 0)))

        // Both backup anchors are skipped, including the SBI one, although only an HDFC anchor
        // exists here.
        assertEquals(Backup.RestoreResult(2, 2, 2, 0, 2, true, 1, 1, true, false), r)
        val after = snapshot(db)
        assertEquals(listOf("local2", "t1", "t3", "t4"), after.transactions.map { it.id })
        // r2 belonged to the skipped t2, which points at nothing here.
        assertEquals(listOf("r1", "r3"), after.rawEvents.map { it.id })
        assertEquals(listOf("mine"), after.anchors.map { it.id })
        // The local name and final flag stay, while the empty VPA and the null field are filled in
        // from the backup.
        assertEquals(UserProfileEntity("local", "Asha R", "asha@okhdfc", 3, true), after.profile)
        assertEquals(
            "Restored 2 payments, 2 captured messages, your profile, 1 category rule, 1 budget. " +
                "Skipped 2 payments and 2 balances already here. Kept your current name.",
            Backup.restoreSummary(r),
        )
    }

    @Test
    fun malformedFileFailsAndChangesNothing() = runBlocking {
        fill(db, full.copy(transactions = full.transactions.take(1), rawEvents = emptyList()))
        val before = snapshot(db)
        // Transactions decode, the budgets key is missing: nothing may land.
        val broken = Backup.encode(full.copy(profile = null), 0).replace("\"budgets\"", "\"other\"")
        // The three inputs are not JSON, a JSON array instead of an object, and an object missing
        // its budgets key.
        for (text in listOf("{not json", "[]", broken)) {
            val e = runCatching { Backup.restoreFromUri(ctx, db, fileOf(text)) }.exceptionOrNull()
            assertTrue(e is IllegalArgumentException && e.message!!.contains("Nothing was changed"))
        }
        // Equality with the earlier read shows that no row was written before the failure, not
        // even the decodable transactions.
        assertEquals(before, snapshot(db))
    }
}
