package com.obrolio.upiwallet.ui.settings

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.domain.BalanceCalculator

/**
 * Deletes an anchor. BalanceCalculator.anchorsAfterDelete decides whether
 * deletion is allowed (null means it is not). When allowed, the remaining
 * anchors whose anchoredAt differs from the stored value are saved again.
 */
internal suspend fun removeAnchor(repo: TransactionRepository, anchorId: String) {
    val anchors = repo.anchors()
    // A null result leaves every anchor in place.
    val remaining = BalanceCalculator.anchorsAfterDelete(anchors, anchorId) ?: return
    repo.deleteAnchor(anchorId)
    // Compares against the rows read before deletion, so only anchors whose anchoredAt
    // anchorsAfterDelete changed are rewritten.
    val previousAnchoredAt = anchors.associate { it.id to it.anchoredAt }
    val changedAnchors = remaining.filter { previousAnchoredAt[it.id] != it.anchoredAt }
    changedAnchors.forEach { repo.upsertAnchor(it) }
}
