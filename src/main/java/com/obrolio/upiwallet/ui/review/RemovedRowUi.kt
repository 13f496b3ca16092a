package com.obrolio.upiwallet.ui.review

import com.obrolio.upiwallet.ui.home.TxnRowUi

/** A removed payment plus the facts the screen needs to decide how the row renders. */
data class RemovedRowUi(
    val row: TxnRowUi,
    /** True when [com.obrolio.upiwallet.domain.review.RemovedPayments.isBankConfirmed] holds for the payment. */
    val bankConfirmed: Boolean,
)
