/*
 * Renders the settings screens on their own against an in-memory Room database installed in
 * ServiceLocator, covering balance updates, account removal, a weekly budget and the profile's own
 * UPI ids. setUp builds a new database for every test, so no rows carry over. Screens close
 * through onBack, which increments backs, and tests poll that counter to learn when a save has
 * finished. Results are checked by reading the database back, not only the screen.
 */
package com.obrolio.upiwallet.settings

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.BalanceCalculator
import com.obrolio.upiwallet.ui.budget.BudgetsScreen
import com.obrolio.upiwallet.ui.settings.EditProfileScreen
import com.obrolio.upiwallet.ui.settings.UpdateBalanceScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * A getter rather than a stored value, so every read picks up the repository that setUp has
     * just installed.
     */
    private val repo get() = ServiceLocator.repository
    private var backs = 0
    /**
     * Amounts are in paise (100_00 is ₹100). The anchor times are deliberately not in label order,
     * so ICICI, not SBI, holds the newest time of 3_000.
     */
    private val old = listOf(
        BalanceAnchorEntity("a", "HDFC", 100_00, 1_000),
        BalanceAnchorEntity("b", "ICICI", 300_00, 3_000),
        BalanceAnchorEntity("c", "SBI", 200_00, 2_000),
    )

    @Before
    fun setUp() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // allowMainThreadQueries lets the tests' runBlocking reads and writes hit Room without a
        // background dispatcher.
        ServiceLocator.init(
            ctx,
            Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() }).allowMainThreadQueries().build(),
        )
    }

    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun fields() = rule.onAllNodes(hasSetTextAction())

    /**
     * Sorting by label gives a stable order that lines up with old, which is already listed by
     * label.
     */
    private fun anchorsByLabel() = runBlocking { repo.anchors() }.sortedBy { it.accountLabel }

    private fun openUpdateBalance() {
        runBlocking { old.forEach { repo.upsertAnchor(it) } }
        rule.setContent { UpdateBalanceScreen(onBack = { backs++ }, onAddAccount = {}) }
        // One text field per seeded anchor; seeing three means the screen has loaded all of them.
        rule.waitUntil(5_000) { fields().fetchSemanticsNodes().size == 3 }
    }

    @Test
    fun saveReplacesAllAnchorsWithOneTimestampAndBadAmountKeepsOld() {
        openUpdateBalance()
        // "12,5x" is not a valid amount, so Save must show the error, write nothing and stay open
        // (backs stays 0).
        fields()[0].performTextReplacement("12,5x")
        click("Save")
        waitForText("Enter each balance")
        assertEquals(old, anchorsByLabel())
        assertEquals(0, backs)

        fields()[0].performTextReplacement("1,500.50")
        click("Save")
        // The save's coroutine resumes on the main looper, so the looper is idled on each poll
        // until onBack fires.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); backs == 1 }
        val saved = anchorsByLabel()
        // "1,500.50" becomes 1_500_50 paise: the comma is dropped and the two decimals become
        // paise. The untouched cards keep their amounts.
        assertEquals(listOf("HDFC" to 1_500_50L, "ICICI" to 300_00L, "SBI" to 200_00L), saved.map { it.accountLabel to it.baselinePaise })
        assertEquals(1, saved.map { it.anchoredAt }.distinct().size)
        // Every row gets the same new time, later than all old anchors, and a new id, so saving
        // replaces the anchors rather than editing them in place.
        assert(saved.all { it.anchoredAt > 3_000 && it.id !in old.map { o -> o.id } })
    }

    @Test
    fun removeFollowsAnchorsAfterDelete() {
        openUpdateBalance()
        // Cards are sorted by label: HDFC, ICICI, SBI. Removing HDFC (the oldest) leaves the rest
        // on the newest anchor time of the whole set.
        rule.onAllNodesWithText("Remove")[0].performClick()
        rule.waitUntil(5_000) { fields().fetchSemanticsNodes().size == 2 }
        // The expected rows come from BalanceCalculator.anchorsAfterDelete, so the screen's Remove
        // has to produce exactly what that function computes.
        assertEquals(BalanceCalculator.anchorsAfterDelete(old, "a"), anchorsByLabel())
        assertEquals(listOf(3_000L, 3_000L), anchorsByLabel().map { it.anchoredAt })
    }

    @Test
    fun weeklyBudgetShowsAndDeletes() {
        rule.setContent { BudgetsScreen(onBack = {}) }
        rule.waitUntil(5_000) { fields().fetchSemanticsNodes().size == 3 }
        // Index 1 is the weekly field, as the WEEK row saved below confirms; "2,500" is stored as
        // 2_500_00 paise.
        fields()[1].performTextReplacement("2,500")
        click("Save weekly limit")
        waitForText("₹2,500 limit")
        val week = runBlocking { repo.db.budgetDao().all() }.single()
        assertEquals("WEEK" to 2_500_00L, week.period to week.limitPaise)

        click("Delete weekly limit")
        // Once the weekly limit is deleted, all three fields read "No limit" and the budget table
        // is empty.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("No limit").fetchSemanticsNodes().size == 3 }
        assertEquals(emptyList<Any>(), runBlocking { repo.db.budgetDao().all() })
    }

    @Test
    fun profileUpiIdsFeedSelfTransferDetection() {
        runBlocking { repo.upsertAnchor(BalanceAnchorEntity("a", "HDFC", 1_000_00, 1_000)) }
        rule.setContent { EditProfileScreen(onBack = { backs++ }) }
        rule.waitUntil(5_000) { fields().fetchSemanticsNodes().size == 2 }
        fields()[0].performTextReplacement("Asha Rao")
        // Padding, a double space and the uppercase "YBL" all go in; the stored set holds trimmed,
        // lowercased ids.
        fields()[1].performTextReplacement(" asha@okhdfc,  98765@YBL ")
        click("Save")
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); backs == 1 }

        val profile = runBlocking { repo.db.userProfileDao().get() }!!
        assertEquals(setOf("asha@okhdfc", "98765@ybl"), profile.ownVpaSet())
        val toSelf = txn("t1", "98765@ybl")
        val toShop = txn("t2", "shop@ybl")
        val anchors = runBlocking { repo.anchors() }
        // available combines the saved anchor with the transactions, excluding moves to the
        // profile's own ids and names.
        val available = { txns: List<TransactionEntity> ->
            BalanceCalculator.available(anchors, txns, profile.ownVpaSet(), profile.ownNameSet())
        }
        // The move to an own UPI id leaves the balance; the shop payment takes 250 off.
        assertEquals(1_000_00L, available(listOf(toSelf)))
        // A ₹1,000 anchor minus the ₹250 shop payment leaves 750_00 paise; the self-transfer takes
        // nothing off.
        assertEquals(750_00L, available(listOf(toSelf, toShop)))
    }

    /**
     * Only id and UPI id vary: each row is a confirmed ₹250 debit at time 5_000, after the
     * anchor's 1_000.
     */
    private fun txn(id: String, vpa: String) = TransactionEntity(
        id = id, amountPaise = 250_00, direction = Direction.DEBIT, status = TxnStatus.CONFIRMED,
        payeeName = null, payeeVpa = vpa, payerAccountLast4 = null, bankLabel = null, rrn = id,
        timestampEvent = 5_000, timestampCaptured = 5_000, source = "sms", episodeId = null,
        needsReview = false, category = null, categoryConfidence = null, categorySource = null,
        latRounded = null, lngRounded = null,
    )
}
