/*
 * Immutable display data for one transaction row on the home screen, with amount as a Long and
 * category nullable by default.
 */
package com.obrolio.upiwallet.ui.home

import com.obrolio.upiwallet.data.Direction

data class TxnRowUi(
    val id: String,
    val title: String,
    val amountPaise: Long,
    val direction: Direction,
    val isSelfTransfer: Boolean,
    val needsReview: Boolean,
    val timeLabel: String,
    val category: String? = null,
    val isPerson: Boolean = false,
)
