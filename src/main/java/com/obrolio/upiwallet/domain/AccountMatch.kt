package com.obrolio.upiwallet.domain

/**
 * Whether a payment's bank label belongs to an account the user named: a word of the label other
 * than "bank" is a word of the account name ("HDFC Bank" ~ "HDFC" ~ "HDFC Savings").
 */
object AccountMatch {
    fun matches(bankLabel: String?, accountLabel: String): Boolean {
        val bankWords = words(bankLabel ?: return false) - "bank"
        return bankWords.isNotEmpty() && bankWords.any { it in words(accountLabel) }
    }

    private fun words(s: String): Set<String> =
        s.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.toSet()
}
