package com.obrolio.upiwallet.parse

import com.obrolio.upiwallet.data.Direction

/** A payment read out of one capture; only amount and direction are always known. */
data class ParsedTxn(
    val amountPaise: Long,
    val direction: Direction,
    val rrn: String? = null,
    val payeeVpa: String? = null,
    val payeeName: String? = null,
    val last4: String? = null,
    val bankLabel: String? = null,
)
