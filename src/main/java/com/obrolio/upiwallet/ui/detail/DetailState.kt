/*
 * Models the detail screen as loading, not found, or a loaded transaction with its related lists,
 * sets and map.
 */
package com.obrolio.upiwallet.ui.detail

import com.obrolio.upiwallet.data.RawEventEntity
import com.obrolio.upiwallet.data.TransactionEntity

internal sealed interface DetailState {
    data object Loading : DetailState
    data object NotFound : DetailState
    /**
     * TransactionDetailStateCollector builds this state, and only txn changes between its
     * emissions.
     */
    data class Loaded(
        val txn: TransactionEntity,
        val raws: List<RawEventEntity>,
        val all: List<TransactionEntity>,
        val ownVpas: Set<String>,
        val ownNames: Set<String>,
        val appOf: Map<String, String>,
    ) : DetailState
}
