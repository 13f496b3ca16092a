package com.obrolio.upiwallet.parse.sms

/** Maps DLT sender ids ("VM-HDFCBK", "AD-SBIINB-S") to the bank they belong to. */
object BankSenders {
    const val HDFC = "HDFC Bank"
    const val SBI = "SBI"

    /** Six-letter headers after the operator/circle prefix; the one place that lists them. */
    private val headers = mapOf(
        "HDFCBK" to HDFC,
        "HDFCBN" to HDFC,
        "SBIINB" to SBI,
        "SBIUPI" to SBI,
        "SBIPSG" to SBI,
        "CBSSBI" to SBI,
        "ATMSBI" to SBI,
        "SBMSMS" to SBI,
    )

    /** The bank label, or null for phone numbers and senders of no known bank. */
    fun bankOf(sender: String?): String? {
        val s = sender?.trim()?.uppercase() ?: return null
        // "VM-HDFCBK", "AD-SBIINB-S", "HDFCBK": the header is the six-letter part.
        val header = s.split('-').firstOrNull { it.length == 6 && it.all { c -> c.isLetter() } }
            ?: return null
        return headers[header]
    }
}
