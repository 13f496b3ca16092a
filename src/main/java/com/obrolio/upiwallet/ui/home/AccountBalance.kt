package com.obrolio.upiwallet.ui.home

/** Baseline balance for one account/card, in paise. */
data class AccountBalance(val label: String, val baselinePaise: Long)
