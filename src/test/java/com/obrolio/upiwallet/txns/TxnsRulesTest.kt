/*
 * Tests the transaction rules as plain functions over in-memory lists: ledger filters and day
 * sections, the status a removed payment returns to, detection of payments the user backed out of,
 * and the day a manual entry lands on. txn() builds rows from rupees, storing rupees * 100 as
 * paise; it is internal, so TxnsScreensTest in the same package seeds with it too. Only the
 * manual-add test goes through a database.
 */
package com.obrolio.upiwallet.txns

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.CaptureApp
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.PickerDate
import com.obrolio.upiwallet.domain.review.RemovedPayments
import com.obrolio.upiwallet.ui.add.saveManual
import com.obrolio.upiwallet.ui.alltxns.AllTxnsFilters
import com.obrolio.upiwallet.ui.alltxns.buildAllTxnsState
import com.obrolio.upiwallet.ui.alltxns.categoryDrillFilters
import com.obrolio.upiwallet.ui.review.findBackedOut
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** A row with sensible defaults for these tests. */
internal fun txn(
    id: String,
    rupees: Long,
    at: Long,
    direction: Direction = Direction.DEBIT,
    status: TxnStatus = TxnStatus.CONFIRMED,
    category: String? = null,
    source: String = "sms",
    rrn: String? = null,
    payee: String? = "Shop $id",
    vpa: String? = null,
    needsReview: Boolean = false,
) = TransactionEntity(
    id, rupees * 100, direction, status, payee, vpa, null, null, rrn, at, at, source, null, needsReview,
    category, null, null, null, null,
)

@RunWith(AndroidJUnit4::class)
class TxnsRulesTest {
    // Milliseconds in one day.
    private val day = 24 * 3_600_000L
    private val zone = ZoneId.systemDefault()

    private fun pickerMs(date: LocalDate) = PickerDate.of(date)
    // Anchoring rows at noon keeps offsets of a few minutes inside the same calendar day.
    private fun noonOf(date: LocalDate) = date.atTime(12, 0).atZone(zone).toInstant().toEpochMilli()

    @Test
    fun filtersPickTheRightRowsAndSections() {
        val today = LocalDate.now(zone)
        val now = noonOf(today)
        val rows = listOf(
            txn("food-today", 100, now - 60_000, category = "Food"),
            txn("food-old", 200, noonOf(today.minusDays(3)), category = "Food"),
            txn("food-far", 300, noonOf(today.minusDays(40)), category = "Food"),
            txn("shop", 400, now - 120_000, category = "Shopping"),
            txn("food-in", 500, now - 180_000, direction = Direction.CREDIT, category = "Food"),
            txn("food-gone", 600, now - 240_000, status = TxnStatus.DISCARDED, category = "Food"),
            txn("none", 700, now - 300_000),
            txn("blank", 800, now - 360_000, category = ""),
        )
        // Category drill over a custom range of the last five days: Food spend only, by day.
        val range = pickerMs(today.minusDays(5)) to pickerMs(today)
        // Of the eight rows, only food-today and food-old fall in range and are Food debits that
        // are not discarded. food-far is 40 days old, food-in is a credit, and food-gone is
        // discarded, so the result is two day sections.
        val drill = buildAllTxnsState(rows, null, categoryDrillFilters("Food", InsightsPeriod.CUSTOM, range), now)
        assertEquals(listOf("Today", "food-today"), drill.sections[0].let { listOf(it.header) + it.rows.map { r -> r.id } })
        assertEquals(listOf("food-old"), drill.sections[1].rows.map { it.id })
        assertEquals(2, drill.count)
        // The uncategorised slice of today; Insights counts a blank category there too.
        val none = buildAllTxnsState(rows, null, categoryDrillFilters(null, InsightsPeriod.DAY, null), now)
        // Both the null category and the empty string count as uncategorised, listed newest first
        // (none at -300_000 ms, blank at -360_000 ms).
        assertEquals(listOf("none", "blank"), none.sections.flatMap { s -> s.rows.map { it.id } })
        // Direction alone, unfiltered otherwise: the one credit; removed rows never show.
        val credits = buildAllTxnsState(rows, null, AllTxnsFilters(direction = Direction.CREDIT), now)
        // Only the discarded row is dropped from the unfiltered ledger, so 8 rows give a count of
        // 7.
        assertEquals(listOf("food-in"), credits.sections.flatMap { s -> s.rows.map { it.id } })
        assertEquals(7, buildAllTxnsState(rows, null, AllTxnsFilters(), now).count)
    }

    @Test
    fun putBackStatusFollowsTheBank() {
        // A row that the bank's SMS backs with an RRN returns as CONFIRMED, a screen-only capture
        // returns as PENDING, and a manual entry returns as CONFIRMED.
        assertEquals(TxnStatus.CONFIRMED, RemovedPayments.putBackStatus(txn("b", 1, 0, source = "a11y+sms", rrn = "R1")))
        assertEquals(TxnStatus.PENDING, RemovedPayments.putBackStatus(txn("a", 1, 0, source = "a11y")))
        assertEquals(TxnStatus.CONFIRMED, RemovedPayments.putBackStatus(txn("m", 1, 0, source = "manual")))
    }

    @Test
    fun backedOutNeedsTheSameAppInsideTheWindow() {
        // A fixed epoch keeps every gap in the test exact.
        val t0 = 1_700_000_000_000L
        val rows = listOf(
            txn("left", 100, t0, status = TxnStatus.PENDING, source = "a11y"),
            txn("retry", 100, t0 + 90_000, status = TxnStatus.PENDING, source = "a11y"),
            txn("late", 200, t0 + day, status = TxnStatus.UNCONFIRMED, source = "a11y"),
            txn("late-next", 200, t0 + day + 10 * 60_000, source = "a11y"),
            txn("other", 300, t0 + 2 * day, status = TxnStatus.PENDING, source = "a11y"),
            txn("other-next", 300, t0 + 2 * day + 30_000, source = "a11y"),
        )
        val apps = listOf(
            CaptureApp("left", "pay.x"), CaptureApp("retry", "pay.x"), CaptureApp("late", "pay.x"),
            CaptureApp("late-next", "pay.x"), CaptureApp("other", "pay.y"), CaptureApp("other-next", "pay.z"),
        )
        // Shuffled input: the detection orders by event time itself.
        val cards = findBackedOut(rows.reversed(), apps, t0 + 3 * day, appName = { "App $it" })
        assertEquals(listOf("left"), cards.map { it.id })
        // The gap is 90_000 ms / 1_000 = 90 seconds.
        assertEquals(90L, cards[0].gapSeconds)
        // The card's app label comes from appName applied to the package name.
        assertEquals("App pay.x", cards[0].app)
    }

    @Test
    fun manualAddLandsOnThePickedDay() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val db = Room.inMemoryDatabaseBuilder<AppDatabase>(context, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(context, db)
        val picked = LocalDate.now(zone).minusDays(4)
        val now = System.currentTimeMillis()
        val saved = runBlocking {
            // 250_50 paise with a padded payee; the stored name is expected to be trimmed to
            // "Ravi".
            val t = saveManual(250_50, " Ravi ", Direction.DEBIT, pickerMs(picked), now)
            db.transactionDao().byId(t.id)!!
        }
        // The event time converts back to the picked local date in the system zone, not to today's
        // date taken from now.
        assertEquals(picked, Instant.ofEpochMilli(saved.timestampEvent).atZone(zone).toLocalDate())
        assertEquals(listOf("manual", "Ravi", TxnStatus.CONFIRMED), listOf(saved.source, saved.payeeName, saved.status))
        assertEquals(250_50L, saved.amountPaise)
    }
}
