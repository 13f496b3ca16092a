package com.obrolio.upiwallet.domain.insights

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Converts a date picker's `selectedDateMillis` (epoch-ms of UTC midnight on the picked
 * day) into the epoch-ms to save as an event time, and back.
 *
 *  - **Save path** — read the picker's UTC calendar day as the intended date, anchor
 *    the wall-clock time to "now" in the user's zone, and emit the resulting epoch-ms.
 *  - **Future-date validation** — compare the picker's UTC date to today's date in
 *    the user's zone.
 *
 * Pure (no Android types, no I/O); `now` is injected so tests can pin both date and
 * time-of-day.
 */
object PickerDate {

	/** The picker's Long is epoch-ms of UTC midnight on the intended day. */
	fun toLocalDate(pickerMs: Long): LocalDate =
		Instant.ofEpochMilli(pickerMs).atZone(ZoneOffset.UTC).toLocalDate()

	/** The exact inverse of [toLocalDate] — for seeding the picker's initial state. */
	fun of(date: LocalDate): Long =
		date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

	/**
	 * Today's date in [zone], rendered as the picker-compatible epoch-ms — UTC midnight
	 * of that date.
	 */
	fun today(nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
		of(localDate(nowMs, zone))

	/**
	 * @return `true` when the picker's calendar day is today or earlier on the user's
	 *   clock.
	 */
	fun isOnOrBeforeToday(pickerMs: Long, nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): Boolean =
		!toLocalDate(pickerMs).isAfter(localDate(nowMs, zone))

	/**
	 * The epoch-ms to persist for the event. Takes the *calendar day* from the picker's
	 * Long and the *wall-clock time* from "now" in the user's zone, then converts to
	 * epoch. `null` picker → `nowMs`.
	 */
	fun eventMsFor(
		pickerMs: Long?,
		nowMs: Long,
		zone: ZoneId = ZoneId.systemDefault(),
	): Long {
		if (pickerMs == null) return nowMs
		// Only the time of day comes from the user's zone, so the saved event keeps the current
		// clock time.
		val nowTime: LocalTime = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalTime()
		// Read in UTC rather than the user's zone, because the picker encodes UTC midnight. West
		// of UTC, a zone read would return the previous day.
		val intendedDate = toLocalDate(pickerMs)
		// In java.time, a time falling in a DST gap moves forward, and one in an overlap takes the
		// earlier offset.
		return intendedDate.atTime(nowTime).atZone(zone).toInstant().toEpochMilli()
	}

	/** The calendar day [ms] falls on in [zone]. */
	private fun localDate(ms: Long, zone: ZoneId): LocalDate =
		Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
}
