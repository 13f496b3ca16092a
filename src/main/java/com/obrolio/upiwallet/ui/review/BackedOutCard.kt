package com.obrolio.upiwallet.ui.review

import com.obrolio.upiwallet.util.Money

/** The card shown for a payment we saw start but never saw finish. */
data class BackedOutCard(
    val id: String,
    val amountPaise: Long,
    val who: String,
    val whenLabel: String,
    val app: String,
    val gapSeconds: Long,
) {
    /** The card description. */
    val body: String
        get() =
            "${Money.format(amountPaise)} to $who, $whenLabel. " +
                "We never saw it finish, and another $app payment was started ${gapSeconds}s later."
}
