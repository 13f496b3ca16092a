package com.obrolio.upiwallet.widget

/** 4x3: balance, today/week/month spend and the month budget row. */
class WalletWidgetLarge : BaseWalletWidget()
