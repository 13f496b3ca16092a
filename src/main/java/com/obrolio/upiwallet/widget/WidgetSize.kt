package com.obrolio.upiwallet.widget

/** The five supported widget cells. */
enum class WidgetSize { SMALL, BIG, LARGE, BUDGET, QUOTA }
