package com.obrolio.upiwallet.parse.sms

import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.parse.CaptureParser
import com.obrolio.upiwallet.parse.ParsedTxn
import com.obrolio.upiwallet.parse.RawCapture

/**
 * HDFC Bank UPI alerts, e.g. "Sent Rs.250.00 From HDFC Bank A/C *1234 To RAVI KUMAR On 12/06/24
 * Ref 412345678901", "Rs.250.00 debited from a/c **1234 ... to VPA ravi@okaxis (UPI Ref No ...)",
 * "Money Received - INR 500.00 in your HDFC Bank A/c xx1234 ... from VPA ravi@okaxis (UPI ...)".
 */
class HdfcSmsParser : CaptureParser {
    override val name = "hdfc"

    private val toLine = Regex("""(?im)^\s*to\s+(.+?)\s*$""")
    private val fromLine = Regex("""(?im)^\s*from\s+(.+?)\s*$""")

    override fun canParse(raw: RawCapture): Boolean = BankSenders.bankOf(raw.sender) == BankSenders.HDFC

    override fun parse(raw: RawCapture): ParsedTxn? {
        val body = raw.text
        if (SmsPatterns.isNotPayment(body)) return null
        val direction = SmsPatterns.direction(body) ?: return null
        val amount = SmsPatterns.amountPaise(body) ?: return null
        // Multi-line alerts put the other party on its own "To ..." / "From ..." line.
        val name = SmsPatterns.name(body, if (direction == Direction.DEBIT) toLine else fromLine)
        return ParsedTxn(
            amountPaise = amount,
            direction = direction,
            rrn = SmsPatterns.rrn(body),
            payeeVpa = SmsPatterns.vpa(body),
            payeeName = name,
            last4 = SmsPatterns.last4(body),
            bankLabel = BankSenders.HDFC,
        )
    }
}
