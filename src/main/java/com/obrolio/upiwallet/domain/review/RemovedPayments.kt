package com.obrolio.upiwallet.domain.review

import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus

/** Rules for payments the user removed and may put back. */
object RemovedPayments {
    /** A bank reference (from the bank's SMS) means the money really moved. */
    fun isBankConfirmed(t: TransactionEntity): Boolean = t.rrn != null

    /**
     * The status a put-back row returns with: CONFIRMED once the bank confirmed it; a screen
     * capture the bank never confirmed goes back to PENDING, so a later SMS can still claim it
     * (and the sweep ages it out); anything else (manual, SMS) was a finished payment.
     */
    fun putBackStatus(t: TransactionEntity): TxnStatus = when {
        isBankConfirmed(t) -> TxnStatus.CONFIRMED
        t.source == "a11y" -> TxnStatus.PENDING
        else -> TxnStatus.CONFIRMED
    }
}
