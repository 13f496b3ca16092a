package com.obrolio.upiwallet.util

import kotlin.math.abs

/** Rupee amounts held as whole paise (100 to a rupee). */
object Money {
    /** "₹1,23,456.50" with Indian digit grouping; whole rupees drop the paise ("₹250"). */
    fun format(paise: Long): String {
        val sign = if (paise < 0) "-" else ""
        val abs = abs(paise)
        val rupees = group(abs / 100)
        val rest = abs % 100
        return if (rest == 0L) "$sign₹$rupees" else "$sign₹$rupees.${rest.toString().padStart(2, '0')}"
    }

    /** Parses "1,234.5" or "₹ 250" into paise; null when the text is not an amount. */
    fun parsePaise(text: String): Long? {
        val clean = text.replace(",", "").replace("₹", "").trim()
        if (!Regex("""\d+(\.\d{0,2})?|\.\d{1,2}""").matches(clean)) return null
        val parts = clean.split('.')
        val whole = parts[0].ifEmpty { "0" }.toLongOrNull() ?: return null
        val frac = parts.getOrNull(1).orEmpty().padEnd(2, '0').ifEmpty { "00" }.toLong()
        return whole * 100 + frac
    }

    // Last three digits, then groups of two: 12345678 -> 1,23,45,678.
    private fun group(n: Long): String {
        val s = n.toString()
        if (s.length <= 3) return s
        val head = s.dropLast(3)
        val groups = head.reversed().chunked(2).joinToString(",").reversed()
        return "$groups,${s.takeLast(3)}"
    }
}
