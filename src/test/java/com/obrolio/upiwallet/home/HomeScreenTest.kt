/*
 * Renders HomeScreen in Compose on top of an in-memory database, through ServiceLocator, holding
 * one profile, one HDFC anchor, a month budget and one ₹250 payment. The test then waits for the
 * data to show, checks the period strips, the budget text and the revealed balance, and records
 * which callbacks the taps fire and in what order.
 */
package com.obrolio.upiwallet.home

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.home.HomeScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before
    fun seed() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A fresh in-memory database per test, registered with ServiceLocator before any seeding
        // so HomeScreen reads the same data.
        val db = Room.inMemoryDatabaseBuilder<AppDatabase>(context, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(context, db)
        // Seeding relative to the real clock keeps the payment inside today, this week and this
        // month whenever the test runs.
        val now = System.currentTimeMillis()
        runBlocking {
            val repo = ServiceLocator.repository
            repo.upsertProfile(UserProfileEntity("me", "Asha", "", now, showBalance = true))
            // A ₹1,000 baseline anchored a minute before now, so the payment at now counts as
            // later and is taken off the balance.
            repo.upsertAnchor(BalanceAnchorEntity("a1", "HDFC", 1_000_00, now - 60_000))
            repo.upsertBudget(BudgetEntity("MONTH", 1_000_00, now))
            // Uses the shared txn helper from HomeStateTest: 250 rupees becomes 25_000 paise,
            // confirmed, debit, from HDFC.
            db.transactionDao().insert(txn("t1", 250, now, payee = "Chai Point"))
        }
    }

    @Test
    fun showsBalanceStripsAndRowsAndStripTapOpensPeriod() {
        // Callbacks append tags here so the final assertion checks both which ones fired and their
        // order.
        val taps = mutableListOf<String>()
        rule.setContent {
            HomeScreen(
                onRowTap = { taps += "row:$it" },
                onAddMoney = { taps += "money" },
                onTodayTap = { taps += "today" },
                onThisWeekTap = { taps += "week" },
                onThisMonthTap = { taps += "month" },
                onSeeAll = { taps += "all" },
                onAddBudget = { taps += "budget" },
            )
        }
        // The assertions that follow need the seeded row on screen, so the test waits up to five
        // seconds for it.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Chai Point").fetchSemanticsNodes().isNotEmpty() }

        // Today, this week and this month each hold the one ₹250 payment.
        rule.onAllNodesWithText("₹250").assertCountEquals(3)
        rule.onAllNodesWithText("1 payment").assertCountEquals(3)
        // Budget text for the month: ₹250 spent of the ₹1,000 limit.
        rule.onNodeWithText("₹250 of ₹1,000").assertExists()

        // The balance shows once the hero card is flipped: ₹1,000 less the ₹250 payment.
        rule.onNodeWithText("Tap to reveal").performClick()
        // The flipped card shows ₹750, which takes a moment to appear, so the test waits for it
        // rather than asserting at once.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("₹750").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("This week").performClick()
        rule.onNodeWithText("Chai Point").performScrollTo().performClick()
        // Only the two taps above reach a callback; the "Tap to reveal" flip does not record
        // anything.
        assertEquals(listOf("week", "row:t1"), taps)
    }
}
