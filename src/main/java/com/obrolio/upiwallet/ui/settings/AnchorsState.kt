/*
 * Sealed state: either still loading, or loaded with its anchor list.
 */
package com.obrolio.upiwallet.ui.settings

import com.obrolio.upiwallet.data.BalanceAnchorEntity

sealed interface AnchorsState {
    data object Loading : AnchorsState
    data class Loaded(val anchors: List<BalanceAnchorEntity>) : AnchorsState
}
