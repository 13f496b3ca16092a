package com.obrolio.upiwallet.parse.sms

import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.util.Money

/** The pieces bank SMS wordings share: amount, direction, reference, VPA, account digits. */
object SmsPatterns {
    private val prefixedAmount = Regex("""(?i)(?:\brs\.?|\binr|₹)\s*([\d,]+(?:\.\d{1,2})?)""")
    // "debited by 250.0", "credited by Rs500": SBI puts the amount after the verb without "Rs".
    private val verbAmount =
        Regex("""(?i)\b(?:debited|credited)\s+(?:by|with|for)\s+(?:rs\.?|inr|₹)?\s*([\d,]+(?:\.\d{1,2})?)""")
    // HDFC's "Money Transfer:Rs 239.00 from HDFC Bank A/c **1234 ... UPI: 3259..." names no verb.
    private val debitWord = Regex("""(?i)\b(?:sent|debited|paid|spent|withdrawn|money transfer)\b""")
    private val creditWord = Regex("""(?i)\b(?:received|credited|deposited)\b""")
    private val rrnRx =
        Regex("""(?i)(?:\bref(?:erence)?\.?\s*(?:no\.?|number)?|\brefno|\bupi)\s*[:.]?\s*(\d{12})\b""")
    private val vpaRx = Regex("""([a-zA-Z0-9][a-zA-Z0-9._-]{1,255}@[a-zA-Z][a-zA-Z0-9]{1,63})\b(?!\.[a-zA-Z])""")
    private val last4Rx = Regex("""(?i)\b(?:a/c|acct|account)\s*(?:no\.?\s*)?[*xX.]*\s*(\d{4})\b""")

    /** Messages with an amount that are not a completed payment: OTPs, collect requests, failures. */
    private val notPayment = Regex(
        """(?i)\b(?:otp|requested|request|will be (?:debited|credited)|failed|declined|due)\b"""
    )

    /** Debits that no payment screen precedes: mandates, cards, cash, bank transfers. */
    private val notScreenPaid = Regex(
        """(?i)\b(?:auto\s?pay|e-?mandate|mandate|nach|ecs|standing instruction|atm|pos|card|neft|rtgs|imps)\b"""
    )
    private val upiWord = Regex("""(?i)\bupi\b""")

    /** Also true when the body names neither the account nor the UPI reference, as promos and offers don't. */
    fun isNotPayment(body: String): Boolean = notPayment.containsMatchIn(body) || (rrn(body) == null && last4(body) == null)

    /** The direction whose verb comes first; null when the body names neither. */
    fun direction(body: String): Direction? {
        val d = debitWord.find(body)?.range?.first
        val c = creditWord.find(body)?.range?.first
        return when {
            d == null && c == null -> null
            c == null || (d != null && d < c) -> Direction.DEBIT
            else -> Direction.CREDIT
        }
    }

    /** The payment amount in paise; the amount right after "debited by" wins over the first "Rs". */
    fun amountPaise(body: String): Long? {
        val text = (verbAmount.find(body) ?: prefixedAmount.find(body))?.groupValues?.get(1) ?: return null
        return Money.parsePaise(text)?.takeIf { it > 0 }
    }

    fun rrn(body: String): String? = rrnRx.find(body)?.groupValues?.get(1)

    fun vpa(body: String): String? = vpaRx.find(body)?.groupValues?.get(1)?.lowercase()

    fun last4(body: String): String? = last4Rx.find(body)?.groupValues?.get(1)

    /** Group 1 of [rx], trimmed; null when it is blank, a VPA or an account phrase. */
    fun name(body: String, rx: Regex): String? =
        rx.find(body)?.groupValues?.get(1)?.trim()?.trimEnd('.', ',', ';')
            ?.takeUnless { it.isBlank() || it.contains('@') || Regex("(?i)a/c|bank").containsMatchIn(it) }

    /**
     * Whether a debit SMS looks like a UPI payment made on a payment screen (so screen capture
     * should have seen it): it names a VPA or UPI, and is not a mandate, card, cash or bank transfer.
     */
    fun isScreenPaidUpi(body: String, payeeVpa: String?): Boolean {
        if (notScreenPaid.containsMatchIn(body)) return false
        return payeeVpa != null || upiWord.containsMatchIn(body)
    }
}
