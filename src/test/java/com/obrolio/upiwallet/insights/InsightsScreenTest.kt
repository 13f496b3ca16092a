/*
 * Compose tests for the Insights screen and its map, run against an in-memory database registered
 * with ServiceLocator. The first test drives the chart, category and map views through state kept
 * by the test and records which callbacks fire. The second gives InsightsMap ready-made MapData,
 * swaps it, and checks that a tap at the canvas centre opens the cluster's sheet. The third loads
 * every bundled city base map and checks the nearest-label lookup.
 */
package com.obrolio.upiwallet.insights

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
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
import com.obrolio.upiwallet.domain.insights.GeoPoint
import com.obrolio.upiwallet.domain.insights.MapCluster
import com.obrolio.upiwallet.domain.insights.MapData
import com.obrolio.upiwallet.domain.insights.MapPoint
import com.obrolio.upiwallet.domain.insights.MapTxn
import com.obrolio.upiwallet.domain.insights.CityMapLoader
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.detail.nearestCityLabel
import com.obrolio.upiwallet.ui.insights.InsightsMap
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

    /**
     * No location or bank is set, so none of these rows can reach the spending map.
     */
    private fun txn(id: String, rupees: Long, ts: Long, category: String) = TransactionEntity(
        id, rupees * 100, Direction.DEBIT, TxnStatus.CONFIRMED, "Shop $id", null, null, null, null, ts, ts,
        "SMS", null, false, category, null, null, null, null,
    )

    @Before
    fun seed() {
        // Fresh in-memory database per test, registered before seeding so the screen reads these
        // rows.
        val db = Room.inMemoryDatabaseBuilder<AppDatabase>(context, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(context, db)
        // Seeds relative to the real clock so t1 and t2 fall inside today.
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
        // The view lives in state owned by the test, so onViewChange recomposes the screen and the
        // final view can be asserted.
        val view = mutableStateOf(InsightsView.CHART)
        // Each callback appends here; the category tap must be the only call until the map button
        // is used.
        val calls = mutableListOf<Any?>()
        rule.setContent {
            InsightsScreen(
                period = InsightsPeriod.DAY,
                onPeriodChange = {},
                view = view.value,
                onViewChange = { view.value = it },
                onOpenLocationSettings = { calls += "location" },
                onOpenTransaction = { calls += it },
                onViewTransactions = { c, p, custom -> calls += Triple(c, p, custom) },
                onNavigateToReview = {},
            )
        }
        // Today's total is 250 + 100 = ₹350 over 2 payments; the test waits because the data
        // arrives after the first frame.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("₹350").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("2 payments").assertExists()

        rule.onNodeWithText("Categories").performClick()
        rule.onNodeWithText("Food").performScrollTo().performClick()
        // A category row passes its name, the current period and no custom range.
        assertEquals(Triple("Food", InsightsPeriod.DAY, null), calls.single())

        // Location is off by default, so the map offers its settings.
        rule.onNodeWithText("Map").performScrollTo().performClick()
        rule.onNodeWithText("Turn on spending map").performScrollTo().performClick()
        assertEquals("location", calls.last())
        // Tapping "Map" switched the view through onViewChange before the settings button fired.
        assertEquals(InsightsView.MAP, view.value)
    }

    /**
     * One cluster at the centre (0.5, 0.5) of Madurai with a single payment of the given rupees
     * and nothing outside.
     */
    private fun centreCluster(rupees: Long) = MapData.Located(
        Cities.MADURAI,
        listOf(MapCluster(GeoPoint(9.92, 78.13), MapPoint(0.5f, 0.5f), rupees * 100, listOf(MapTxn("m$rupees", rupees * 100, "Shop", 0L, 9.92, 78.13)))),
        0,
    )

    @Test
    fun aTapAfterTheMapDataChangesOpensThePlace() {
        // The map data is replaced after the first composition, so the tap has to resolve against
        // the new cluster.
        val map = mutableStateOf<MapData>(centreCluster(10))
        rule.setContent { InsightsMap(map.value, true, {}, {}) }
        rule.waitForIdle()
        map.value = centreCluster(20)
        rule.waitForIdle()
        // The canvas starts 10 dp under the 3D switch and is 340 dp tall.
        val pill = rule.onNode(isToggleable()).fetchSemanticsNode().boundsInRoot
        val density = rule.onRoot().fetchSemanticsNode().layoutInfo.density.density
        val root = rule.onRoot().fetchSemanticsNode().boundsInRoot
        // The pill's bottom plus 180 dp is 10 dp of gap plus half of the 340 dp canvas, which is
        // the canvas centre where the cluster sits.
        rule.onRoot().performTouchInput { click(Offset(root.width / 2f, pill.bottom + 180f * density)) }
        // The virtual clock is moved forward so the tap's result can show before the check.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("1 payment within ~110 m").assertExists()
    }

    @Test
    fun everyCityHasABaseMapWithLabels() = runBlocking {
        for (c in Cities.ALL) {
            // Each city slug must have a loadable base map whose bounds equal the city's, with
            // roads and at least six labels.
            val m = CityMapLoader.load(context, c.slug)!!
            assertEquals(c.bounds, m.bounds)
            assertEquals(true, m.roads.isNotEmpty() && m.labels.size >= 6)
        }
        // The lookup returns the label closest to the given point within the city's base map.
        assertEquals("Meenakshi Temple", nearestCityLabel(context, Cities.MADURAI, 9.9196, 78.1190))
    }
}
