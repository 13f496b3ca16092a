package com.obrolio.upiwallet.widget

/** 4x1: month spend against the month budget as a bar. */
class WalletWidgetQuota : BaseWalletWidget()
