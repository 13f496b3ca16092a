package com.obrolio.upiwallet.ui.insights

import androidx.compose.ui.graphics.Color

/**
 * One category row. Amount is held as display text, not a number.
 */
internal data class PairRowData(
    val dot: Color,
    val title: String,
    val subtitle: String,
    val amount: String,
)
