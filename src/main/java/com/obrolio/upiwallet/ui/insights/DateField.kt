package com.obrolio.upiwallet.ui.insights

/**
 * Private, so only this file can refer to these two values.
 */
private enum class DateField { START, END }
