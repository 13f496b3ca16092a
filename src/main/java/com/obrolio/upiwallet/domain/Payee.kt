package com.obrolio.upiwallet.domain

/** Tells a person from a business by the payee's name and UPI id. */
object Payee {
    private val businessWords = Regex(
        "\\b(pvt|ltd|limited|llp|store|stores|mart|shop|enterprises|traders|services|restaurant|" +
            "hotel|cafe|bakery|pharmacy|medical|petrol|fuel|agency|solutions|technologies|bank|" +
            "payments|foods|supermarket|hospital|school|college)\\b",
    )
    private val merchantHandle = Regex("^(q\\d|pos|merchant)|qr")

    fun isPerson(payeeName: String?, payeeVpa: String?): Boolean {
        val name = payeeName?.lowercase()
        if (name != null && businessWords.containsMatchIn(name)) return false
        val handle = payeeVpa?.substringBefore('@')?.lowercase()
        if (handle != null && merchantHandle.containsMatchIn(handle)) return false
        // A mobile-number handle or a plain name reads as a person.
        return (handle != null && handle.matches(Regex("\\d{10}"))) || !name.isNullOrBlank()
    }
}
