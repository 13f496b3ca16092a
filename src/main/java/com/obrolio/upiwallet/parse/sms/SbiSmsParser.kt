package com.obrolio.upiwallet.parse.sms

import com.obrolio.upiwallet.parse.CaptureParser
import com.obrolio.upiwallet.parse.ParsedTxn
import com.obrolio.upiwallet.parse.RawCapture

/**
 * SBI UPI alerts, e.g. "Dear UPI user A/C X1234 debited by 250.0 on date 12Jun24 trf to RAVI
 * KUMAR Refno 412345678901" and "Dear SBI UPI User, ur A/cX1234 credited by Rs500 on 12Jun24 by
 * (Ref no 412345678901)" / "... transfer from RAVI KUMAR Ref No 412345678901".
 */
class SbiSmsParser : CaptureParser {
    override val name = "sbi"

    private val party = Regex("""(?i)\b(?:trf|transfer(?:red)?)\s+(?:to|from)\s+(.+?)\s+ref""")

    override fun canParse(raw: RawCapture): Boolean = BankSenders.bankOf(raw.sender) == BankSenders.SBI

    override fun parse(raw: RawCapture): ParsedTxn? {
        val body = raw.text
        if (SmsPatterns.isNotPayment(body)) return null
        val direction = SmsPatterns.direction(body) ?: return null
        val amount = SmsPatterns.amountPaise(body) ?: return null
        return ParsedTxn(
            amountPaise = amount,
            direction = direction,
            rrn = SmsPatterns.rrn(body),
            payeeVpa = SmsPatterns.vpa(body),
            payeeName = SmsPatterns.name(body, party),
            last4 = SmsPatterns.last4(body),
            bankLabel = BankSenders.SBI,
        )
    }
}
