/*
 * Unit tests for the Insights rules, all at a fixed Thursday afternoon in India. They cover spend
 * buckets for day, week, month and custom ranges, the category rollup, and building the map data
 * (city choice, clustering, rows outside every city). They also check screen-space hit tests for
 * the flat and 3D map, panning a turned map, and PickerDate arithmetic across time zones. Each
 * rule is called directly with the zone passed in, so the results do not depend on the machine's
 * zone.
 */
package com.obrolio.upiwallet.insights

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.domain.insights.CategorySlice
import com.obrolio.upiwallet.domain.insights.Cities
import com.obrolio.upiwallet.domain.insights.GeoPoint
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.MapCluster
import com.obrolio.upiwallet.domain.insights.MapData
import com.obrolio.upiwallet.domain.insights.MapPoint
import com.obrolio.upiwallet.domain.insights.PickerDate
import com.obrolio.upiwallet.domain.insights.bucketSpend
import com.obrolio.upiwallet.domain.insights.buildMapData
import com.obrolio.upiwallet.domain.insights.categoryRollup
import com.obrolio.upiwallet.domain.insights.flatPanDelta
import com.obrolio.upiwallet.domain.insights.project3D
import com.obrolio.upiwallet.ui.insights.nearestCluster
import com.obrolio.upiwallet.ui.insights.pick3D
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

class InsightsRulesTest {
    /**
     * The zone is passed to every rule, so bucket edges are midnight and on-the-hour in India.
     */
    private val ist = ZoneId.of("Asia/Kolkata")
    private fun at(y: Int, mo: Int, d: Int, h: Int = 0, mi: Int = 0) =
        LocalDateTime.of(y, mo, d, h, mi).atZone(ist).toInstant().toEpochMilli()

    /**
     * Builds a confirmed debit with an optional category and location; the map tests use lat and
     * lng, and the rollup tests use category.
     */
    private fun txn(
        id: String, rupees: Long, ts: Long, category: String? = null, lat: Double? = null, lng: Double? = null,
        direction: Direction = Direction.DEBIT, status: TxnStatus = TxnStatus.CONFIRMED,
    ) = TransactionEntity(
        id, rupees * 100, direction, status, "Shop $id", null, null, null, null, ts, ts, "SMS", null, false,
        category, null, null, lat, lng,
    )

    // Thursday 12 Jun 2025, 3:30 pm in India.
    private val now = at(2025, 6, 12, 15, 30)

    /**
     * With no start and end given, the window comes from the period and now alone.
     */
    private fun spend(period: InsightsPeriod, txns: List<TransactionEntity>, start: Long? = null, end: Long? = null) =
        bucketSpend(txns, emptySet(), emptySet(), period, now, start, end, ist)

    @Test
    fun dayIsHourlyAndAnEdgePaymentOpensTheLaterHour() {
        // A payment at exactly 14:00 falls in hour 14, and the one a millisecond earlier falls in
        // hour 13. Yesterday's row, the credit and the DISCARDED row are all left out.
        val d = spend(
            InsightsPeriod.DAY,
            listOf(
                txn("edge", 100, at(2025, 6, 12, 14)),
                txn("before", 10, at(2025, 6, 12, 14) - 1),
                txn("yesterday", 1000, at(2025, 6, 11, 23, 59)),
                txn("credit", 1000, at(2025, 6, 12, 9), direction = Direction.CREDIT),
                txn("removed", 1000, at(2025, 6, 12, 9), status = TxnStatus.DISCARDED),
            ),
        )
        assertEquals(24, d.points.size)
        assertEquals(10_000L, d.points[14].amountPaise)
        assertEquals(1_000L, d.points[13].amountPaise)
        // 10_000 + 1_000 paise over two payments; the three excluded rows add nothing.
        assertEquals(11_000L to 2, d.totalPaise to d.count)
        assertEquals("Today, 12 Jun", d.rangeLabel)
        // Only every sixth hour carries a label and the rest are blank, so the axis shows four
        // ticks.
        assertEquals(listOf("12am", "6am", "12pm", "6pm"), d.points.map { it.xLabel }.filter { it.isNotEmpty() })
        assertEquals("6pm", d.points[18].xLabel)
    }

    @Test
    fun weekAndMonthBucketByDay() {
        val rows = listOf(txn("mon", 50, at(2025, 6, 9)), txn("july", 70, at(2025, 7, 1)))
        // Thursday 12 June puts the week at Monday 9 June through Sunday 15 June; the Monday row's
        // 50 rupees lands in index 0.
        val w = spend(InsightsPeriod.WEEK, rows)
        assertEquals(listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), w.points.map { it.xLabel })
        assertEquals(5_000L, w.points[0].amountPaise)
        assertEquals("9 Jun \u2013 15 Jun", w.rangeLabel)

        val m = spend(InsightsPeriod.MONTH, rows)
        // June has 30 days, so there are 30 daily buckets.
        assertEquals(30, m.points.size)
        assertEquals("June 2025", m.rangeLabel)
        // Labels sit on every seventh day starting at index 0, that is days 1, 8, 15, 22 and 29.
        assertEquals(listOf(0, 7, 14, 21, 28), m.points.indices.filter { m.points[it].xLabel.isNotEmpty() })
        assertEquals("29", m.points[28].xLabel)
        // 1 July 00:00 is the month window's end, so it is not June's.
        assertEquals(5_000L to 1, m.totalPaise to m.count)
    }

    @Test
    fun customRangeAcrossMonthEndAndLongRangesByWeek() {
        // A custom range of 29 Jan to 2 Feb runs across a month end and is bucketed by day.
        val c = spend(
            InsightsPeriod.CUSTOM,
            listOf(txn("feb", 40, at(2025, 2, 1, 10)), txn("after", 40, at(2025, 2, 3))),
            PickerDate.of(LocalDate.of(2025, 1, 29)), PickerDate.of(LocalDate.of(2025, 2, 2)),
        )
        // Both ends are inclusive, so five days give five buckets. The Feb 1 row goes in index 3,
        // and the row on 3 Feb falls outside the range.
        assertEquals(5, c.points.size)
        assertEquals("29 Jan \u2013 2 Feb", c.rangeLabel)
        assertEquals("29 Jan", c.points[0].xLabel)
        assertEquals(4_000L, c.points[3].amountPaise)
        assertEquals(1, c.count)

        // 1 Jan to 30 Apr is 120 days, which is bucketed by week: 120 / 7 is about 17.1, rounded
        // up to 18 buckets.
        val long = spend(InsightsPeriod.CUSTOM, emptyList(), PickerDate.of(LocalDate.of(2025, 1, 1)), PickerDate.of(LocalDate.of(2025, 4, 30)))
        assertEquals(18, long.points.size)
        // Weekly buckets step from the range start, so the second one begins on 8 Jan.
        assertEquals(at(2025, 1, 8), long.points[1].bucketStartMs)
    }

    @Test
    fun categoryRollupSumsPerCategoryBiggestFirst() {
        // Food is 300 + 200 = 500 rupees over 2 rows and Travel is 400 over 1. "f" is DISCARDED
        // and "g" is in May, so neither counts. A null and a blank category merge into one null
        // slice of 150 rupees over 2 rows.
        val rows = listOf(
            txn("a", 300, now, "Food"), txn("b", 200, now, "Food"), txn("c", 400, now, "Travel"),
            txn("d", 100, now), txn("e", 50, now, " "),
            txn("f", 900, now, "Travel", status = TxnStatus.DISCARDED), txn("g", 900, at(2025, 5, 31), "Travel"),
        )
        assertEquals(
            listOf(CategorySlice("Food", 50_000, 2), CategorySlice("Travel", 40_000, 1), CategorySlice(null, 15_000, 2)),
            categoryRollup(rows, emptySet(), emptySet(), InsightsPeriod.MONTH, now, null, null, ist),
        )
    }

    /**
     * Always the month window; enabled stands for whether location is turned on.
     */
    private fun map(rows: List<TransactionEntity>, enabled: Boolean = true) =
        buildMapData(rows, emptySet(), emptySet(), InsightsPeriod.MONTH, now, enabled, null, null, ist)

    @Test
    fun mapIsEmptyWhenOffOrUnlocatedAndCountsRowsOutsideEveryCity() {
        val madurai = txn("m", 100, now, lat = 9.919, lng = 78.119)
        // With the map off, a located payment still gives Empty. A payment with no coordinates
        // gives Empty even with the map on.
        assertEquals(MapData.Empty, map(listOf(madurai), enabled = false))
        assertEquals(MapData.Empty, map(listOf(txn("x", 100, now))))

        // A point outside every known city still gives Located. It falls back to Bengaluru with no
        // clusters and counts the row as outside.
        val delhi = map(listOf(txn("d", 100, now, lat = 28.6, lng = 77.2))) as MapData.Located
        assertEquals(Cities.BENGALURU, delhi.city)
        assertEquals(0, delhi.clusters.size)
        assertEquals(1, delhi.outside)
    }

    @Test
    fun mapClustersNearbyPaymentsInTheBusiestCity() {
        // "a" and "b" are about 150 m apart and cluster together. "c" is a few kilometres off and
        // forms its own cluster. "chennai" is outside Madurai, and "old" is before June.
        val m = map(
            listOf(
                txn("a", 100, now, lat = 9.919, lng = 78.119), txn("b", 200, now, lat = 9.920, lng = 78.120),
                txn("c", 500, now, lat = 9.935, lng = 78.145), txn("chennai", 100, now, lat = 13.04, lng = 80.23),
                txn("old", 100, at(2025, 5, 1), lat = 9.919, lng = 78.119),
            ),
        ) as MapData.Located
        assertEquals(Cities.MADURAI, m.city)
        assertEquals(1, m.outside)
        // Clusters are ordered by total: c's 50_000 paise first, then a+b's 30_000 over 2 rows.
        assertEquals(listOf(50_000L to 1, 30_000L to 2), m.clusters.map { it.totalPaise to it.count })
        val p = m.clusters[1].point
        // Cluster points are normalised to the 0..1 square of the city's bounds.
        assertTrue(p.x in 0f..1f && p.y in 0f..1f)
    }

    // Two clusters in screen space: A small at (100,100), B big at the tilt pivot (200,300).
    private val layout = listOf(
        MapCluster(GeoPoint(0.0, 0.0), MapPoint(100f, 100f), 100, emptyList()),
        MapCluster(GeoPoint(0.0, 0.0), MapPoint(200f, 300f), 400, emptyList()),
    )

    /**
     * The pivot (200, 300) is B's own position, so B stays put under any yaw.
     */
    private fun pick(x: Float, y: Float, yaw: Float = 0f) =
        pick3D(layout, Offset(x, y), 1f, 200f, 300f, yaw, 400, 100f, Density(1f))

    @Test
    fun flatAnd3DHitTestsFindWhatIsDrawn() {
        // The flat hit test takes the cluster within 24 px of the tap; a point between A and B
        // hits neither.
        assertEquals(0, nearestCluster(layout, Offset(105f, 98f), 24f))
        assertEquals(-1, nearestCluster(layout, Offset(150f, 200f), 24f))
        // Upright, B's bar rises 100 px from its base; A's base is squashed down to y 210, its bar 31 px tall.
        assertEquals(1, pick(200f, 210f))
        // At the same point the flat hit test misses, showing the 3D pick works on the drawn bars,
        // not on the flat positions.
        assertEquals(-1, nearestCluster(layout, Offset(200f, 210f), 24f))
        assertEquals(0, pick(100f, 190f))
        // A's flat position is not where its bar is drawn in 3D, so tapping there misses.
        assertEquals(-1, pick(100f, 100f))
        // 10 px beside B's 14 px wide bar is a miss.
        assertEquals(-1, pick(210f, 250f))
        // Turned a quarter, A is drawn right of the pivot.
        val yaw = (Math.PI / 2).toFloat()
        val a = project3D(100f, 100f, 1f, 200f, 300f, yaw)
        // A sits 100 px left of and 200 px above the pivot; a quarter turn brings it to x = 400,
        // right of the pivot.
        assertEquals(400f, a.x, 0.01f)
        // 10 px above A's projected base lies on its bar, so the turned map still picks A.
        assertEquals(0, pick(a.x, a.y - 10f, yaw))
    }

    @Test
    fun flatPanMovesTheTurnedMapWithTheFinger() {
        val yaw = (Math.PI / 3).toFloat()
        val before = project3D(50f, 80f, 0f, 200f, 300f, yaw)
        // flatPanDelta turns a screen drag of (10, −4) into a move in map coordinates under the
        // given yaw.
        val d = flatPanDelta(10f, -4f, yaw)
        val after = project3D(50f + d.x, 80f + d.y, 0f, 200f, 300f, yaw)
        // After the delta is applied, the projected point moves exactly with the finger, 10 right
        // and 4 up.
        assertEquals(10f, after.x - before.x, 0.001f)
        assertEquals(-4f, after.y - before.y, 0.001f)
    }

    @Test
    fun pickerDateRoundTripsWestAndEastOfUtc() {
        val june12 = PickerDate.of(LocalDate.of(2025, 6, 12))
        // Evening of 12 Jun in Los Angeles is already 13 Jun in UTC; early 12 Jun in India is still 11 Jun.
        for ((zone, nowMs) in listOf(
            ZoneId.of("America/Los_Angeles") to LocalDateTime.of(2025, 6, 13, 3, 0).atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(),
            ist to LocalDateTime.of(2025, 6, 11, 20, 0).atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(),
        )) {
            // In both zones the local date is 12 June, although the UTC instant falls on the 13th
            // in one case and the 11th in the other.
            assertEquals(june12, PickerDate.today(nowMs, zone))
            // The returned instant must read back as 12 June in the same zone, whichever side of
            // UTC the zone is on.
            val event = PickerDate.eventMsFor(june12, nowMs, zone)
            assertEquals(june12, PickerDate.today(event, zone))
            assertTrue(PickerDate.isOnOrBeforeToday(june12, nowMs, zone))
            // The day after the local today counts as future, even where UTC has already reached
            // it.
            assertFalse(PickerDate.isOnOrBeforeToday(PickerDate.of(LocalDate.of(2025, 6, 13)), nowMs, zone))
        }
    }
}
