package com.obrolio.upiwallet.insights

import android.content.Context
import androidx.compose.runtime.mutableStateOf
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
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.Cities
import com.obrolio.upiwallet.domain.insights.CityMapLoader
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.detail.nearestCityLabel
import com.obrolio.upiwallet.ui.insights.InsightsScreen
import com.obrolio.upiwallet.ui.insights.InsightsView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InsightsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun txn(id: String, rupees: Long, ts: Long, category: String) = TransactionEntity(
        id, rupees * 100, Direction.DEBIT, TxnStatus.CONFIRMED, "Shop $id", null, null, null, null, ts, ts,
        "SMS", null, false, category, null, null, null, null,
    )

    @Before
    fun seed() {
        val db = Room.inMemoryDatabaseBuilder<AppDatabase>(context, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(context, db)
        val now = System.currentTimeMillis()
        runBlocking {
            db.transactionDao().insert(txn("t1", 250, now - 1_000, "Food"))
            db.transactionDao().insert(txn("t2", 100, now - 2_000, "Travel"))
            // Two days back: outside Today, so it only shows if the DAY seed is ignored.
            db.transactionDao().insert(txn("t3", 900, now - 2 * 86_400_000L, "Food"))
        }
    }

    @Test
    fun switchesViewsAndACategoryRowOpensItsPayments() {
        val view = mutableStateOf(InsightsView.CHART)
        val calls = mutableListOf<Any?>()
        rule.setContent {
            InsightsScreen(
                period = InsightsPeriod.DAY,
                view = view.value,
                onViewChange = { view.value = it },
                onOpenLocationSettings = { calls += "location" },
                onOpenTransaction = { calls += it },
                onViewTransactions = { c, p, custom -> calls += Triple(c, p, custom) },
                onNavigateToReview = {},
            )
        }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("₹350").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("2 payments").assertExists()

        rule.onNodeWithText("Categories").performClick()
        rule.onNodeWithText("Food").performScrollTo().performClick()
        assertEquals(Triple("Food", InsightsPeriod.DAY, null), calls.single())

        // Location is off by default, so the map offers its settings.
        rule.onNodeWithText("Map").performScrollTo().performClick()
        rule.onNodeWithText("Turn on spending map").performScrollTo().performClick()
        assertEquals("location", calls.last())
        assertEquals(InsightsView.MAP, view.value)
    }

    @Test
    fun everyCityHasABaseMapWithLabels() = runBlocking {
        for (c in Cities.ALL) {
            val m = CityMapLoader.load(context, c.slug)!!
            assertEquals(c.bounds, m.bounds)
            assertEquals(true, m.roads.isNotEmpty() && m.labels.size >= 6)
        }
        assertEquals("Meenakshi Temple", nearestCityLabel(context, Cities.MADURAI, 9.9196, 78.1190))
    }
}
