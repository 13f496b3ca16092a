/*
 * Renders the transaction screens with Compose against a fresh in-memory Room database installed
 * in ServiceLocator before each test. Rows, raw events and merchant rules are seeded directly
 * through the DAOs, and the screens and view models read them through ServiceLocator.repository.
 * After a click, waitRow polls the stored row and idles the main looper on every check, so
 * coroutine writes finish before the test asserts. Rows are built with txn() from TxnsRulesTest.
 */
package com.obrolio.upiwallet.txns

import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.MerchantRuleEntity
import com.obrolio.upiwallet.data.RawEventEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.PickerDate
import com.obrolio.upiwallet.ui.add.AddTransactionScreen
import com.obrolio.upiwallet.ui.alltxns.AllTransactionsScreen
import com.obrolio.upiwallet.ui.alltxns.AllTransactionsViewModel
import com.obrolio.upiwallet.ui.alltxns.categoryDrillFilters
import com.obrolio.upiwallet.ui.detail.TransactionDetailScreen
import com.obrolio.upiwallet.ui.removed.RemovedPaymentsScreen
import com.obrolio.upiwallet.ui.review.ReviewScreen
import com.obrolio.upiwallet.ui.review.ReviewViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TxnsScreensTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var db: AppDatabase
    /**
     * Taken once per test instance; every seeded time is an offset from it, so rows land on today.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun initDb() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        db = Room.inMemoryDatabaseBuilder<AppDatabase>(context, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(context, db)
    }

    /**
     * Inserts are run one by one and finish before the screen is composed.
     */
    private fun seed(vararg rows: TransactionEntity) = runBlocking { rows.forEach { db.transactionDao().insert(it) } }
    /**
     * The !! makes a missing row fail the test at once.
     */
    private fun row(id: String) = runBlocking { db.transactionDao().byId(id)!! }
    private fun waitText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    // Database writes resume on the main looper, which only a semantics read would otherwise run.
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The row is re-read from the database on each poll, so the check sees the latest write.
     */
    private fun waitRow(id: String, check: (TransactionEntity) -> Boolean) = rule.waitUntil(5_000) { idleMain(); check(row(id)) }

    @Test
    fun ledgerShowsTheDrilledCategoryAndOpensARow() {
        seed(txn("f", 120, now - 60_000, category = "Food", payee = "Dosa Corner"),
            txn("s", 80, now - 90_000, category = "Shopping", payee = "Book Stall"))
        val model = AllTransactionsViewModel(ServiceLocator.repository)
        // startFrom runs before setContent, so the first frame already shows only Food for the
        // day.
        model.startFrom(categoryDrillFilters("Food", InsightsPeriod.DAY, null))
        val opened = mutableListOf<String>()
        rule.setContent { AllTransactionsScreen(onBack = {}, onOpenTransaction = { opened += it }, model = model) }
        waitText("Dosa Corner")
        // The Shopping row must not appear under the Food drill.
        assertEquals(0, rule.onAllNodesWithText("Book Stall").fetchSemanticsNodes().size)
        rule.onNodeWithText("Dosa Corner").performClick()
        // Tapping a row passes its id to onOpenTransaction.
        assertEquals(listOf("f"), opened)
    }

    @Test
    fun tappingTheSelectedCustomChipKeepsTheRange() {
        val today = java.time.LocalDate.now()
        // A row 42 days old, inside the range of 45 to 40 days back.
        seed(txn("old", 70, now - 42 * 86_400_000L, category = "Food", payee = "Old Dhaba"))
        val range = PickerDate.of(today.minusDays(45)) to PickerDate.of(today.minusDays(40))
        val model = AllTransactionsViewModel(ServiceLocator.repository)
        model.startFrom(categoryDrillFilters("Food", InsightsPeriod.CUSTOM, range))
        rule.setContent { AllTransactionsScreen(onBack = {}, onOpenTransaction = {}, model = model) }
        waitText("Old Dhaba")
        // Tapping the Custom chip again while it is selected must keep the range; the old row
        // still showing proves it was not reset.
        rule.onNodeWithText("Custom range").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Old Dhaba").assertExists()
    }

    @Test
    fun detailOffersDuplicateRemovalUndoAndCategory() {
        // A pending screen capture and a confirmed row share the ₹250 amount three minutes apart;
        // the detail screen is expected to offer removing a as a duplicate.
        seed(txn("a", 250, now - 60_000, status = TxnStatus.PENDING, source = "a11y", vpa = "tea@upi"),
            txn("b", 250, now - 240_000))
        // A raw event tied to row a; its text is expected to appear on the detail screen.
        runBlocking { db.rawEventDao().insert(RawEventEntity("r1", "a", "a11y", "pay.x", "screen", "Paying ₹250 to TEA", now)) }
        rule.setContent { TransactionDetailScreen("a", onBack = {}) }
        waitText("Looks like a duplicate — remove this one?")
        rule.onNodeWithText("Paying ₹250 to TEA").assertExists()
        rule.onNodeWithText("Remove").performClick()
        waitRow("a") { it.status == TxnStatus.DISCARDED }
        waitText("Undo")
        rule.onNodeWithText("Undo").performScrollTo().performClick()
        // Undo restores the status the row had before removal, PENDING, not CONFIRMED.
        waitRow("a") { it.status == TxnStatus.PENDING }
        rule.onNodeWithText("Food").performScrollTo().performClick()
        // Picking a category marks it manual and saves a merchant rule keyed by the row's UPI id.
        waitRow("a") { it.category == "Food" && it.categorySource == "manual" }
        val rule1 = runBlocking { db.merchantRuleDao().all() }.single()
        assertEquals(listOf("tea@upi", "Food", "manual"), listOf(rule1.matchKey, rule1.category, rule1.source))
    }

    @Test
    fun addSavesAManualRowWithThePayeesRule() {
        // The rule is stored under "milk", while the test types "Milk" as the payee.
        runBlocking { db.merchantRuleDao().upsert(MerchantRuleEntity("milk", "Food", "manual", now)) }
        var closed = false
        rule.setContent { AddTransactionScreen(onBack = { closed = true }) }
        rule.onNodeWithText("Amount (₹)").performTextInput("99.50")
        rule.onNodeWithText("Paid to / received from").performTextInput("Milk")
        // Received makes the row a CREDIT.
        rule.onNodeWithText("Received").performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitUntil(5_000) { idleMain(); closed }
        val saved = runBlocking { db.transactionDao().allOnce() }.single()
        // "99.50" is stored as 99_50 paise, and the category Food comes from the seeded rule.
        assertEquals(listOf(99_50L, "Milk", Direction.CREDIT, "manual", "Food"),
            listOf(saved.amountPaise, saved.payeeName, saved.direction, saved.source, saved.category))
    }

    @Test
    fun reviewKeepsARowAndThenIsCaughtUp() {
        seed(txn("q", 40, now - 60_000, payee = "Odd Payee", needsReview = true))
        val model = ReviewViewModel(ServiceLocator.repository)
        rule.setContent { ReviewScreen(onOpenTransaction = {}, onEditProfile = {}, model = model) }
        waitText("Odd Payee")
        // Looks right clears needsReview; with the only item gone, the queue shows "All caught
        // up".
        rule.onNodeWithText("Looks right").performClick()
        waitText("All caught up")
        assertEquals(false, row("q").needsReview)
    }

    @Test
    fun reviewBackedOutWentThroughAsksNothingMore() {
        // Both rows are pending screen captures from pay.x, 60 s apart, so left is offered as a
        // payment that may have been backed out.
        seed(txn("left", 90, now - 120_000, status = TxnStatus.PENDING, source = "a11y", payee = "Cafe", needsReview = true),
            txn("retry", 60, now - 60_000, status = TxnStatus.PENDING, source = "a11y"))
        runBlocking {
            db.rawEventDao().insert(RawEventEntity("r1", "left", "a11y", "pay.x", "screen", "Paying ₹90", now))
            db.rawEventDao().insert(RawEventEntity("r2", "retry", "a11y", "pay.x", "screen", "Paying ₹60", now))
        }
        rule.setContent { ReviewScreen(onOpenTransaction = {}, onEditProfile = {}, model = ReviewViewModel(ServiceLocator.repository)) }
        waitText("It went through")
        rule.onNodeWithText("It went through").performClick()
        // "It went through" confirms the row and takes it out of review in one step.
        waitRow("left") { it.status == TxnStatus.CONFIRMED && !it.needsReview }
        waitText("All caught up")
    }

    @Test
    fun removedPutsABankConfirmedRowBackConfirmedAndUndoes() {
        // A discarded row that carries an SMS source and an RRN is shown as bank confirmed.
        seed(txn("x", 500, now - 60_000, status = TxnStatus.DISCARDED, source = "a11y+sms", rrn = "RRN1", payee = "Rent Co"))
        rule.setContent { RemovedPaymentsScreen(onBack = {}, onOpenTransaction = {}) }
        waitText("Rent Co")
        rule.onNodeWithText("Bank confirmed").assertExists()
        rule.onNodeWithText("Put back").performClick()
        // Put back restores CONFIRMED, matching RemovedPayments.putBackStatus for this source and
        // RRN; Undo then returns the row to DISCARDED.
        waitRow("x") { it.status == TxnStatus.CONFIRMED }
        rule.onNodeWithText("Undo").performClick()
        waitRow("x") { it.status == TxnStatus.DISCARDED }
    }
}
