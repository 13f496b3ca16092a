package com.obrolio.upiwallet.ui.review

/** State of the removed payments screen. */
data class RemovedPaymentsUiState(
    val loading: Boolean = true,
    val rows: List<RemovedRowUi> = emptyList(),
) {
    /** Number of rows the bank confirmed. */
    val bankConfirmedCount: Int get() = rows.count { it.bankConfirmed }
}
