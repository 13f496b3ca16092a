/*
 * Draws the Review tab from a ReviewUiState. ReviewScreen collects the shared model's state flow
 * and hands it to ReviewContent, together with the model's keep, remove and markPaid methods as
 * callbacks. ReviewContent holds no state and has no-op defaults, so it can be composed with a
 * state value alone. It lays out a title, then either a loading skeleton or the all-caught-up
 * message, then a section of backed-out cards and a section of rows to check. Each Pill passes the
 * payment id to a callback, and the callback calls the model, which writes through its DAO. The
 * new state then comes back through the flow.
 */
package com.obrolio.upiwallet.ui.review

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrolio.upiwallet.ui.common.IconCheck
import com.obrolio.upiwallet.ui.home.RecentSkeleton
import com.obrolio.upiwallet.ui.home.TxnRow
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes

/** The Review tab on the shell's shared [model]. */
@Composable
fun ReviewScreen(
    onOpenTransaction: (String) -> Unit,
    onEditProfile: () -> Unit,
    model: ReviewViewModel,
) {
    // Collection runs only while the lifecycle is at least STARTED; the model comes from the
    // caller, so the tab and its host read one instance.
    val state by model.state.collectAsStateWithLifecycle()
    // The method references bind to this model, so a tap on a Pill calls, for example,
    // model.remove(id).
    ReviewContent(
        state,
        onOpenTransaction = onOpenTransaction,
        onKeep = model::keep,
        onRemove = model::remove,
        onMarkPaid = model::markPaid,
        onEditProfile = onEditProfile,
    )
}

/** The Review list for [state]: a skeleton while loading, the questions, or "all caught up". */
@Composable
fun ReviewContent(
    state: ReviewUiState,
    onOpenTransaction: (String) -> Unit = {},
    onKeep: (String) -> Unit = {},
    onRemove: (String) -> Unit = {},
    onMarkPaid: (String) -> Unit = {},
    onEditProfile: () -> Unit = {},
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 20.dp),
    ) {
        item {
            Text(
                "Review", color = textPrimary, style = MaterialTheme.typography.headlineLarge,
                modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
            )
        }
        when {
            // Loading is tested first because the initial state has empty lists, so
            // hasOpenQuestions is false and "All caught up" would show before data arrives; with
            // questions open, this when adds nothing.
            state.loading -> item { RecentSkeleton() }
            !state.hasOpenQuestions -> item { AllCaughtUp() }
        }
        // Each section shows according to its own list, not the loading flag; both lists are empty
        // while loading, so only the skeleton appears then.
        if (state.backedOut.isNotEmpty()) {
            item { SectionHeader("Did these go through?") }
            // The "b-" and "r-" prefixes keep keys unique across both sections even if one id were
            // in both lists: an id "42" gives keys b-42 and r-42.
            items(state.backedOut, key = { "b-${it.id}" }) { card ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .glassSurface(shape = walletShapes.large)
                        .padding(16.dp),
                ) {
                    Text(card.body, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Pill("Remove", PillStyle.PRIMARY) { onRemove(card.id) }
                        // "It went through" calls markPaid, which sets the status to CONFIRMED and
                        // clears the review flag.
                        Pill("It went through", PillStyle.GHOST) { onMarkPaid(card.id) }
                        Pill("Open", PillStyle.PLAIN) { onOpenTransaction(card.id) }
                    }
                }
            }
        }
        if (state.rows.isNotEmpty()) {
            item { SectionHeader("Check these") }
            items(state.rows, key = { "r-${it.id}" }) { row ->
                Column(Modifier.padding(bottom = 10.dp)) {
                    TxnRow(row = row, onClick = { onOpenTransaction(row.id) })
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // "Looks right" only clears the review flag through keep; Remove discards
                        // the payment, which sends it to the Removed screen.
                        Pill("Looks right", PillStyle.PRIMARY) { onKeep(row.id) }
                        Pill("Remove", PillStyle.GHOST) { onRemove(row.id) }
                    }
                }
            }
            // Transfers between the user's own accounts stop being asked about once their UPI
            // ids are in the profile.
            item { Pill("Paid yourself? Add your UPI IDs", PillStyle.PLAIN, onClick = onEditProfile) }
        }
        // The trailing 120dp lets the last item scroll well clear of the bottom edge.
        item { Spacer(Modifier.height(120.dp)) }
    }
}

/** Shown when nothing needs an answer. */
@Composable
fun AllCaughtUp() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconCheck(tint = okColor, size = 28.dp)
        Spacer(Modifier.height(10.dp))
        Text("All caught up", color = textPrimary, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            "Nothing needs a look right now.", color = textTertiary, style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Grey section label; its top and bottom padding separate it from the item above and from the
 * first item of its section.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text, color = textSecondary, style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(top = 6.dp, bottom = 8.dp),
    )
}

/** A small action: filled ([PillStyle.PRIMARY]), glass ([PillStyle.GHOST]) or bare text ([PillStyle.PLAIN]). */
@Composable
internal fun Pill(text: String, style: PillStyle, onClick: () -> Unit) {
    // The look modifier comes first in the chain, so the fill or glass and the click area both
    // cover the 14dp by 8dp padding added after them.
    val look = when (style) {
        PillStyle.PRIMARY -> Modifier.background(violet500, walletShapes.extraLarge)
        PillStyle.GHOST -> Modifier.glassSurface(shape = walletShapes.extraLarge, shadow = false)
        // PLAIN adds nothing, which leaves a clickable padded label with no surface.
        PillStyle.PLAIN -> Modifier
    }
    Box(
        modifier = look
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // PLAIN text uses the secondary colour; filled and glass pills use the primary colour.
        Text(
            text, color = if (style == PillStyle.PLAIN) textSecondary else textPrimary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
