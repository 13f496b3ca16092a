/*
 * Turns epoch-millisecond times into labels in fixed English. It gives a rough age for recent
 * events, a row time and a day header. The last two compare calendar dates in the given zone
 * through daysBetween, so "Yesterday" means the previous local date, not 24 hours back.
 */
package com.obrolio.upiwallet.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** Human labels for event times, in the device's zone. */
object DateTime {
    private val time = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
    private val dayMonth = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)
    private val weekday = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH)

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago". */
    fun ago(then: Long, now: Long): String {
        // A time later than now clamps to zero and reads "just now". Integer division truncates,
        // so 119,999 ms is 1 minute and 150 minutes is 2 hours.
        val mins = (now - then).coerceAtLeast(0) / 60_000
        return when {
            mins < 1 -> "just now"
            mins < 60 -> plural(mins, "minute")
            mins < 24 * 60 -> plural(mins / 60, "hour")
            else -> plural(mins / (24 * 60), "day")
        }
    }

    /** "Today, 2:05 pm", "Yesterday, 9:00 am" or "12 Jun, 9:00 am". */
    fun rowTime(ts: Long, now: Long, zone: ZoneId = ZoneId.systemDefault()): String {
        val at = Instant.ofEpochMilli(ts).atZone(zone)
        // Lowercases the marker, so 2:05 PM becomes 2:05 pm.
        val clock = time.format(at).lowercase(Locale.ENGLISH)
        // A ts later than now gives a negative count and falls through to the dated form.
        return when (daysBetween(ts, now, zone)) {
            0L -> "Today, $clock"
            1L -> "Yesterday, $clock"
            else -> "${dayMonth.format(at)}, $clock"
        }
    }

    /** Section header for a day: "Today", "Yesterday" or "Mon, 12 Jun". */
    fun dayLabel(ts: Long, now: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        when (daysBetween(ts, now, zone)) {
            0L -> "Today"
            1L -> "Yesterday"
            else -> weekday.format(Instant.ofEpochMilli(ts).atZone(zone))
        }

    /**
     * Counts date boundaries, not elapsed time: 23:50 and 00:10 the next morning give 1.
     */
    private fun daysBetween(ts: Long, now: Long, zone: ZoneId): Long = ChronoUnit.DAYS.between(
        Instant.ofEpochMilli(ts).atZone(zone).toLocalDate(),
        Instant.ofEpochMilli(now).atZone(zone).toLocalDate(),
    )

    private fun plural(n: Long, unit: String) = if (n == 1L) "1 $unit ago" else "$n ${unit}s ago"
}
