package com.obrolio.upiwallet.parse

import com.obrolio.upiwallet.util.Money

/** Decides whether a payment app's screen text shows an outgoing payment, and for how much. */
object ScreenQualifier {
    private val amountRx = Regex("""(?i)(?:₹|\brs\.?|\binr)\s*([\d,]+(?:\.\d{1,2})?)""")
    /** A finished payment: the success screen. */
    private val success = Regex(
        """(?i)\b(?:payment successful|paid successfully|payment (?:done|completed?)|transaction successful|sent successfully|money sent|paid to|you paid)\b"""
    )
    /** A payment on its way: the amount/PIN step or a processing screen. */
    private val paying = Regex(
        """(?i)\b(?:pay|paying|proceed to pay|enter upi pin|sending|processing|payment pending)\b"""
    )
    /** Not an outgoing payment: failures, cancellations, money coming in. */
    private val negative = Regex(
        """(?i)\b(?:payment failed|transaction failed|failed|declined|cancelled|received|request(?:ed)? from)\b"""
    )

    fun qualify(raw: RawCapture): QualifyResult {
        val text = raw.text
        val amounts = amountRx.findAll(text).mapNotNull { Money.parsePaise(it.groupValues[1]) }
            .filter { it > 0 }.distinct().toList()
        if (amounts.isEmpty()) return QualifyResult(QualifyVerdict.REJECTED, "no amount")
        if (negative.containsMatchIn(text)) return QualifyResult(QualifyVerdict.REJECTED, "not an outgoing payment")
        val amount = amounts.first()
        return when {
            success.containsMatchIn(text) -> QualifyResult(QualifyVerdict.QUALIFIED, "payment confirmed on screen", amount)
            // Several amounts without a success line is a list (history, offers), not one payment.
            amounts.size > 1 -> QualifyResult(QualifyVerdict.REJECTED, "several amounts")
            paying.containsMatchIn(text) -> QualifyResult(QualifyVerdict.WEAK, "payment in progress", amount)
            else -> QualifyResult(QualifyVerdict.REJECTED, "not a payment screen")
        }
    }
}
