/*
 * Turns each transaction emitted by a flow into a DetailState written to a produceState scope. The
 * raw events, transaction list, own VPAs, own names and app map stay fixed from construction.
 */
package com.obrolio.upiwallet.ui.detail

import androidx.compose.runtime.ProduceStateScope
import com.obrolio.upiwallet.data.RawEventEntity
import com.obrolio.upiwallet.data.TransactionEntity
import kotlinx.coroutines.flow.FlowCollector

internal class TransactionDetailStateCollector(
    private val scope: ProduceStateScope<DetailState>,
    private val raws: List<RawEventEntity>,
    private val all: List<TransactionEntity>,
    private val ownVpas: Set<String>,
    private val ownNames: Set<String>,
    private val appOf: Map<String, String>,
) : FlowCollector<TransactionEntity?> {
    override suspend fun emit(value: TransactionEntity?) {
        // A null emission sets NotFound, and a later non-null emission switches the state back to
        // Loaded.
        scope.value = if (value == null) {
            DetailState.NotFound
        } else {
            // Every Loaded reuses the same constructor-held collections.
            DetailState.Loaded(value, raws, all, ownVpas, ownNames, appOf)
        }
    }
}
