package com.obrolio.upiwallet.ui.detail

import androidx.compose.runtime.MutableState
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.di.ServiceLocator

/** Removes the transaction and records its previous status so the removal can be undone. */
suspend fun removeAndRecordUndo(
    txn: TransactionEntity,
    fromPrompt: Boolean,
    undo: MutableState<UndoRemove?>,
) {
    val prev = ServiceLocator.repository.removeForUndo(txn.id)
    // A null result from removeForUndo sets undo to null, which overwrites any earlier pending
    // undo.
    undo.value = prev?.let { UndoRemove(it, fromPrompt) }
}
