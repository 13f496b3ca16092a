package com.obrolio.upiwallet.domain

import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus

/**
 * Available balance: the balances the user stated (anchors, saved together with one anchoredAt)
 * moved by every payment recorded after that moment.
 */
object BalanceCalculator {

    /** Null with no anchors; else the anchored sum plus credits less debits after the anchor time. */
    fun available(
        anchors: List<BalanceAnchorEntity>,
        txns: List<TransactionEntity>,
        ownVpas: Set<String>,
        ownNames: Set<String>,
    ): Long? {
        if (anchors.isEmpty()) return null
        val since = anchors.maxOf { it.anchoredAt }
        val flow = txns.asSequence()
            .filter { it.timestampEvent > since && it.status != TxnStatus.DISCARDED }
            .filterNot { isSelfTransfer(it, ownVpas, ownNames) }
            .sumOf { if (it.direction == Direction.CREDIT) it.amountPaise else -it.amountPaise }
        return anchors.sumOf { it.baselinePaise } + flow
    }

    /** A payment to one of the user's own UPI ids or own names moves money between own accounts. */
    fun isSelfTransfer(txn: TransactionEntity, ownVpas: Set<String>, ownNames: Set<String>): Boolean {
        val vpa = txn.payeeVpa?.trim()?.lowercase()
        if (vpa != null && vpa in ownVpas) return true
        val name = txn.payeeName?.trim()?.lowercase()
        return name != null && name.isNotEmpty() && name in ownNames
    }

    /**
     * The anchors left after deleting [anchorId], or null when it is not among them. The rest keep
     * the newest anchoredAt of the whole set, so payments already counted against the balance are
     * not counted again.
     */
    fun anchorsAfterDelete(anchors: List<BalanceAnchorEntity>, anchorId: String): List<BalanceAnchorEntity>? {
        if (anchors.none { it.id == anchorId }) return null
        val since = anchors.maxOf { it.anchoredAt }
        return anchors.filter { it.id != anchorId }.map { it.copy(anchoredAt = since) }
    }
}
