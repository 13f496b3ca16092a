package com.obrolio.upiwallet.domain

/** Whether a payment's bank label belongs to an account the user named ("HDFC" ~ "HDFC Savings"). */
object AccountMatch {
    fun matches(bankLabel: String?, accountLabel: String): Boolean {
        val bank = bankLabel?.trim()?.lowercase()
        if (bank.isNullOrEmpty()) return false
        val account = accountLabel.trim().lowercase()
        if (account.isEmpty()) return false
        return account.split(Regex("[^a-z0-9]+")).any { it == bank } || account == bank
    }
}
