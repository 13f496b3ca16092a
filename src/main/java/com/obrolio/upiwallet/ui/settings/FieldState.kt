package com.obrolio.upiwallet.ui.settings

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Settings-tab editable field state, tied to an anchor id. */
internal class FieldState(
    val anchorId: String,
    val label: String,
    val baselinePaise: Long,
    initial: String
) {
    /**
     * Held in Compose state, so edits recompose readers; other fields stay fixed.
     */
    var text by mutableStateOf(initial)
}
