package com.obrolio.upiwallet.ui.home

/** Amount spent from one account/card, in paise. */
data class AccountSpend(val label: String, val spentPaise: Long)
