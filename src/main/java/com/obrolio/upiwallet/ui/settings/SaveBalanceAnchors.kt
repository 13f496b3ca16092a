package com.obrolio.upiwallet.ui.settings

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obrolio.upiwallet.di.ServiceLocator

/**
 * Persists the editable anchor fields: inside one transaction, clears ALL
 * existing anchors and writes fresh rows tagged with the SAME timestamp.
 */
internal suspend fun saveBalanceAnchors(fields: SnapshotStateList<FieldState>) {
    val repo = ServiceLocator.repository
    // Read once so every new anchor shares one anchoredAt.
    val now = System.currentTimeMillis()
    // Keeps the clear and the writes in one transaction.
    repo.inTransaction {
        clearAndSaveAnchors(repo, fields, now)
    }
}
