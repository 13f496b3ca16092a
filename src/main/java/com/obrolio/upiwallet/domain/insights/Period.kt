package com.obrolio.upiwallet.domain.insights

import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.domain.BalanceCalculator
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/** The spend periods the app summarises; budgets are keyed by the constant name. */
enum class InsightsPeriod { DAY, WEEK, MONTH, CUSTOM }

/**
 * The window a period covers around [now]: today, this week (from Monday), this month, or the
 * picked custom days (picker millis, UTC midnight of each day) with the end day included.
 * CUSTOM without both ends falls back to the month.
 */
fun periodWindow(
    period: InsightsPeriod,
    now: Long,
    customStart: Long? = null,
    customEnd: Long? = null,
    zone: ZoneId = ZoneId.systemDefault(),
): SpendWindow {
    val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
    val (start, end) = when {
        period == InsightsPeriod.DAY -> today to today.plusDays(1)
        period == InsightsPeriod.WEEK -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .let { it to it.plusWeeks(1) }
        period == InsightsPeriod.CUSTOM && customStart != null && customEnd != null ->
            PickerDate.toLocalDate(minOf(customStart, customEnd)) to
                PickerDate.toLocalDate(maxOf(customStart, customEnd)).plusDays(1)
        else -> today.withDayOfMonth(1).let { it to it.plusMonths(1) }
    }
    return SpendWindow(
        start.atStartOfDay(zone).toInstant().toEpochMilli(),
        end.atStartOfDay(zone).toInstant().toEpochMilli(),
    )
}

/** Money that left the user: a debit that was not removed and is not a transfer to themselves. */
fun isSpend(t: TransactionEntity, ownVpas: Set<String>, ownNames: Set<String>): Boolean =
    t.direction == Direction.DEBIT && t.status != TxnStatus.DISCARDED &&
        !BalanceCalculator.isSelfTransfer(t, ownVpas, ownNames)

/** The spend rows whose event time falls inside [period]'s window. */
fun spendInPeriod(
    txns: List<TransactionEntity>,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    period: InsightsPeriod,
    now: Long,
    customStart: Long? = null,
    customEnd: Long? = null,
): Sequence<TransactionEntity> {
    val window = periodWindow(period, now, customStart, customEnd)
    return txns.asSequence().filter { isSpend(it, ownVpas, ownNames) && window.contains(it.timestampEvent) }
}
