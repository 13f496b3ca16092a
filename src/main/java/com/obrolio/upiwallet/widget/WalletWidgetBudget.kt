package com.obrolio.upiwallet.widget

/** 2x2: the month budget ring. */
class WalletWidgetBudget : BaseWalletWidget()
