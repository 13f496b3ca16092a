package com.obrolio.upiwallet.ui.review

import com.obrolio.upiwallet.ui.home.TxnRowUi

/** State of the Review tab: payments to check, and payments that may never have gone through. */
data class ReviewUiState(
    val loading: Boolean = true,
    val rows: List<TxnRowUi> = emptyList(),
    val backedOut: List<BackedOutCard> = emptyList(),
) {
    /** Drives the bottom bar's badge; false while loading. */
    val hasOpenQuestions: Boolean get() = rows.isNotEmpty() || backedOut.isNotEmpty()
}
