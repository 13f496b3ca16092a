package com.obrolio.upiwallet.widget

/** 4x2: balance with today and week chips. */
class WalletWidgetBig : BaseWalletWidget()
