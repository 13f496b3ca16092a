/*
 * Shows the payments the user removed as a lazy list driven by RemovedPaymentsViewModel's state
 * flow, with a bottom bar that offers undo for the newest put-back. Tapping a row opens it through
 * onOpenTransaction. Tapping Put back calls the model's putBack and stores the id in lastPutBack,
 * which makes the undo bar appear. Undo clears that id first, which hides the bar, then runs
 * undoPutBack in the screen's coroutine scope so the payment is removed again through the
 * repository. The list runs top bar, note, an optional bank-confirmed count, then the empty
 * message or the rows, then trailing space.
 */
package com.obrolio.upiwallet.ui.removed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.ui.home.TxnRow
import com.obrolio.upiwallet.ui.review.RemovedPaymentsViewModel
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes
import kotlinx.coroutines.launch

/**
 * Payments the user removed: each can be opened or put back; the last put-back can be undone.
 */
@Composable
fun RemovedPaymentsScreen(onBack: () -> Unit, onOpenTransaction: (String) -> Unit) {
    // Routes the system back gesture to onBack while this screen is composed; the top bar's arrow
    // gets the same callback.
    BackHandler { onBack() }
    // With the Factory, viewModel() returns the instance stored for the current
    // ViewModelStoreOwner, so recompositions and configuration changes reuse one model instead of
    // building a new one.
    val model: RemovedPaymentsViewModel = viewModel(factory = RemovedPaymentsViewModel.Factory)
    // Collection runs only while the lifecycle is at least STARTED; each emitted state recomposes
    // the list.
    val state by model.state.collectAsStateWithLifecycle()
    // The id put back last, offered for an undo until another action replaces it.
    val lastPutBack = remember { mutableStateOf<String?>(null) }
    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 20.dp),
        ) {
            item { ScreenTopBar(title = "Removed payments", onBack = onBack) }
            item { hiddenNoteItem() }
            // A count of zero hides this line; with 2 it reads "2 of these the bank confirmed".
            if (state.bankConfirmedCount > 0) {
                item {
                    Text(
                        "${state.bankConfirmedCount} of these the bank confirmed — the money did move.",
                        color = textSecondary, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                }
            }
            // The empty message waits for loading to end, so the initial empty list shows neither
            // rows nor "Nothing removed."
            if (!state.loading && state.rows.isEmpty()) item { nothingRemovedItem() }
            // Lazy list keys must be unique, so each row id may appear only once; keying by id
            // keeps an item's identity when a put-back drops a row from the middle.
            items(state.rows, key = { it.row.id }) { removed ->
                Column(Modifier.padding(bottom = 10.dp)) {
                    TxnRow(row = removed.row, onClick = { onOpenTransaction(removed.row.id) })
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (removed.bankConfirmed) {
                            Text("Bank confirmed", color = okColor, style = MaterialTheme.typography.bodySmall)
                        }
                        // The weighted spacer pushes Put back to the right edge whether or not the
                        // bank label is shown.
                        Spacer(Modifier.weight(1f))
                        Text(
                            "Put back", color = violet500, style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier
                                .clickable {
                                    model.putBack(removed.row.id)
                                    // The new id replaces any earlier one, so only the newest
                                    // put-back can be undone.
                                    lastPutBack.value = removed.row.id
                                }
                                .padding(8.dp),
                        )
                    }
                }
            }
            // Trailing space so the last row can scroll above the undo bar that floats over the
            // bottom of the list.
            item { Spacer(Modifier.height(90.dp)) }
        }

        // The bar exists only while an id is held; the captured id stays valid for the Undo click
        // after the state is cleared.
        lastPutBack.value?.let { id ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .systemBarsPadding()
                    .padding(20.dp)
                    .fillMaxWidth()
                    .glassSurface(shape = walletShapes.large)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Put back. It counts again.", color = textPrimary, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.weight(1f))
                Text(
                    "Undo", color = violet500, style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier
                        .clickable {
                            lastPutBack.value = null
                            // Clearing first hides the bar on the next frame; undoPutBack
                            // suspends, so it needs a coroutine, and it receives the captured id.
                            scope.launch { undoPutBack(id) }
                        }
                        .padding(8.dp),
                )
            }
        }
    }
}

/**
 * Extension on LazyItemScope, so it can only be emitted from inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.hiddenNoteItem() {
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
private fun LazyItemScope.nothingRemovedItem() {
    Text(
        "Nothing removed.", color = textTertiary, style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.padding(top = 40.dp)
    )
}
