package com.obrolio.upiwallet.widget

/** 2x1: balance and today's spend. */
class WalletWidgetSmall : BaseWalletWidget()
