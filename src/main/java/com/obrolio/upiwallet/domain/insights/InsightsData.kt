package com.obrolio.upiwallet.domain.insights

import com.obrolio.upiwallet.data.TransactionEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** The chart for one period: a point per bucket, the period's total spend and how many payments. */
data class InsightsData(
    val points: List<ChartPoint>,
    val totalPaise: Long,
    val rangeLabel: String,
    val count: Int,
)

/** A custom range longer than this many days is bucketed by week instead of by day. */
private const val MAX_DAILY_BUCKETS = 62

private val dayMonth = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)
private val monthYear = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)
private val weekday = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)

/**
 * Splits [period]'s window into buckets: DAY into 24 hours from local midnight, WEEK into its 7
 * days, MONTH into its days, CUSTOM into the picked days (weeks when longer than two months).
 */
internal fun bucketPlan(
    period: InsightsPeriod,
    now: Long,
    customStart: Long?,
    customEnd: Long?,
    zone: ZoneId,
): BucketPlan {
    val window = periodWindow(period, now, customStart, customEnd, zone)
    val first = Instant.ofEpochMilli(window.startMs).atZone(zone).toLocalDate()
    val end = Instant.ofEpochMilli(window.endMs).atZone(zone).toLocalDate()
    val last = end.minusDays(1)
    val days: List<LocalDate>
    val starts: List<Long>
    if (period == InsightsPeriod.DAY) {
        days = emptyList()
        val midnight = first.atStartOfDay(zone)
        starts = (0 until 24).map { midnight.plusHours(it.toLong()).toInstant().toEpochMilli() }
    } else {
        // Weekly buckets only when a custom range is too long to show day by day.
        val step = if (ChronoUnit.DAYS.between(first, end) > MAX_DAILY_BUCKETS) 7L else 1L
        days = generateSequence(first) { it.plusDays(step) }.takeWhile { it.isBefore(end) }.toList()
        starts = days.map { it.atStartOfDay(zone).toInstant().toEpochMilli() }
    }
    val labelIndices: Set<Int> = when (period) {
        InsightsPeriod.DAY -> setOf(0, 6, 12, 18)
        InsightsPeriod.WEEK -> starts.indices.toSet()
        // The 1st, 8th, 15th, 22nd and 29th: one label a week.
        InsightsPeriod.MONTH -> days.indices.filter { days[it].dayOfMonth % 7 == 1 }.toSet()
        // About six labels across the range, always including the first bucket.
        InsightsPeriod.CUSTOM -> starts.indices.step(((starts.size + 5) / 6).coerceAtLeast(1)).toSet()
    }
    val rangeLabel = when (period) {
        InsightsPeriod.DAY -> "Today, ${dayMonth.format(first)}"
        InsightsPeriod.MONTH -> monthYear.format(first)
        else -> if (first == last) dayMonth.format(first) else "${dayMonth.format(first)} \u2013 ${dayMonth.format(last)}"
    }
    return BucketPlan(
        bucketStartsMs = starts,
        rangeStartMs = window.startMs,
        rangeEndMs = window.endMs,
        labelIndices = labelIndices,
        rangeLabel = rangeLabel,
        // The last start at or before ts; a payment exactly on an edge opens the later bucket.
        bucketIndexOf = { ts ->
            val i = starts.binarySearch(ts)
            (if (i >= 0) i else -i - 2).coerceIn(0, starts.size - 1)
        },
        labelOf = { i ->
            when (period) {
                InsightsPeriod.DAY -> "${if (i % 12 == 0) 12 else i % 12}${if (i < 12) "am" else "pm"}"
                InsightsPeriod.WEEK -> weekday.format(days[i])
                InsightsPeriod.MONTH -> days[i].dayOfMonth.toString()
                InsightsPeriod.CUSTOM -> dayMonth.format(days[i])
            }
        },
    )
}

/**
 * Buckets the spend rows (see [isSpend]) of [period] into a chart. Only labelled buckets carry
 * an x label; the rest have "".
 */
fun bucketSpend(
    txns: List<TransactionEntity>,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    period: InsightsPeriod,
    now: Long,
    customStart: Long?,
    customEnd: Long?,
    zone: ZoneId = ZoneId.systemDefault(),
): InsightsData {
    val plan = bucketPlan(period, now, customStart, customEnd, zone)
    val sums = LongArray(plan.bucketStartsMs.size)
    var total = 0L
    var count = 0
    for (t in txns) {
        if (!isSpend(t, ownVpas, ownNames)) continue
        if (t.timestampEvent < plan.rangeStartMs || t.timestampEvent >= plan.rangeEndMs) continue
        sums[plan.bucketIndexOf(t.timestampEvent)] += t.amountPaise
        total += t.amountPaise
        count++
    }
    val points = plan.bucketStartsMs.mapIndexed { i, start ->
        ChartPoint(start, sums[i], if (i in plan.labelIndices) plan.labelOf(i) else "")
    }
    return InsightsData(points, total, plan.rangeLabel, count)
}

/** Spend per category in [period], biggest first; uncategorised rows share the null label. */
fun categoryRollup(
    txns: List<TransactionEntity>,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    period: InsightsPeriod,
    now: Long,
    customStart: Long?,
    customEnd: Long?,
    zone: ZoneId = ZoneId.systemDefault(),
): List<CategorySlice> {
    val window = periodWindow(period, now, customStart, customEnd, zone)
    return txns.asSequence()
        .filter { isSpend(it, ownVpas, ownNames) && window.contains(it.timestampEvent) }
        // Blank categories are treated as uncategorised.
        .groupBy { it.category?.takeIf { c -> c.isNotBlank() } }
        .map { (label, rows) -> CategorySlice(label, rows.sumOf { it.amountPaise }, rows.size) }
        .sortedByDescending { it.spentPaise }
}
