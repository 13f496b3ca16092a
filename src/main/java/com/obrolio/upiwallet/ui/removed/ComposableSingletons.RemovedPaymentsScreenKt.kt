package com.obrolio.upiwallet.ui.removed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary

/**
 * Extension on LazyItemScope, so it can only be emitted from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.hiddenNoteItem() {
    Text(
        "Hidden from every total, widget and budget. Put one back and it counts again.",
        color = textSecondary, style = MaterialTheme.typography.bodyMedium
    )
    // Keeps the note apart from the rows listed below it.
    Spacer(Modifier.height(14.dp))
}

/**
 * Empty-state message, pushed 40dp below the list top.
 */
@Composable
internal fun LazyItemScope.nothingRemovedItem() {
    Text(
        "Nothing removed.", color = textTertiary, style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.padding(top = 40.dp)
    )
}
