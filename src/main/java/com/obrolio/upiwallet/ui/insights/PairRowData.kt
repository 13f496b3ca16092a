package com.obrolio.upiwallet.ui.insights

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file sees it. Amount is held as display text, not a number.
 */
private data class PairRowData(
    val dot: Color,
    val title: String,
    val subtitle: String,
    val amount: String,
)
