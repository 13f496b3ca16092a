/*
 * Replaces all stored balance anchors with one per edited field, all sharing one timestamp;
 * saveBalanceAnchors runs it inside repo.inTransaction.
 */
package com.obrolio.upiwallet.ui.settings

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.util.Ids
import com.obrolio.upiwallet.util.Money

/**
 * Clears every existing anchor then writes [fields] as new ones, all with [now].
 */
internal suspend fun clearAndSaveAnchors(
    repo: TransactionRepository,
    fields: SnapshotStateList<FieldState>,
    now: Long,
) {
    // Clearing first makes the fields the whole anchor set instead of merging them with old rows.
    repo.clearAnchors()
    // Each field's text must parse as paise, because a null result throws after the clear.
    fields.forEach { f ->
        repo.upsertAnchor(
            BalanceAnchorEntity(
                id = Ids.uuid7(),
                accountLabel = f.label,
                baselinePaise = Money.parsePaise(f.text)!!,
                anchoredAt = now,
            ),
        )
    }
}
