package com.obrolio.upiwallet.ui.insights

/**
 * Which end of the custom range a date picker edits.
 */
internal enum class DateField { START, END }
