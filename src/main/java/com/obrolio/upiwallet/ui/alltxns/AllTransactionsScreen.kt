/*
 * Renders the filterable ledger as one lazy list and defines the chip row that this screen and the
 * payment screen share. The screen reads AllTxnsUiState from AllTransactionsViewModel and sends
 * every chip tap back through model.update, which replaces the filters flow. The view model's
 * combine then re-runs buildAllTxnsState, and the list redraws with new sections. Chip keys are
 * enum names, so a picked key turns back into a Direction or InsightsPeriod with valueOf, and a
 * null key stands for no narrowing.
 */
package com.obrolio.upiwallet.ui.alltxns

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.common.IconChevronLeft
import com.obrolio.upiwallet.ui.home.TxnRow
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes

/** Direction chips; the key is the [Direction] name, null for both. */
internal val directionOptions = listOf(
    FilterOption(null, "All"),
    FilterOption(Direction.DEBIT.name, "Paid"),
    FilterOption(Direction.CREDIT.name, "Received"),
)

/** Period chips; the key is the [InsightsPeriod] name, null for all time. CUSTOM comes only from Insights. */
internal val periodOptions = listOf(
    FilterOption(null, "All time"),
    FilterOption(InsightsPeriod.DAY.name, "Today"),
    FilterOption(InsightsPeriod.WEEK.name, "This week"),
    FilterOption(InsightsPeriod.MONTH.name, "This month"),
)

/**
 * The full ledger: a glass top bar, direction and period chips, and the matching payments
 * grouped by day. Opened from Home (unfiltered) or from an Insights category (pre-filtered).
 */
@Composable
fun AllTransactionsScreen(
    onBack: () -> Unit,
    onOpenTransaction: (String) -> Unit,
    model: AllTransactionsViewModel,
) {
    // System back takes the same exit as the top bar's chevron.
    BackHandler { onBack() }
    // Collection follows the lifecycle, so the view model's WhileSubscribed(5_000) sharing can
    // stop five seconds after the screen stops watching.
    val state by model.state.collectAsStateWithLifecycle()
    val f = state.filters

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 20.dp),
    ) {
        item { ScreenTopBar(title = "All transactions", onBack = onBack) }
        item {
            // Any direction pick also clears spendOnly, which ends a category drill's spend-only
            // narrowing. After a drill (DEBIT plus spendOnly), tapping Paid keeps DEBIT but lets
            // back the debits that isSpend would drop.
            ChipRow(directionOptions, f.direction?.name) { key ->
                model.update { it.copy(direction = key?.let(Direction::valueOf), spendOnly = false) }
            }
            Spacer(Modifier.height(8.dp))
            // A custom range from Insights shows as its own selected chip until another is picked.
            val periods = if (f.period == InsightsPeriod.CUSTOM) {
                // The extra chip's key is the CUSTOM name, so it equals f.period?.name and draws
                // as selected.
                periodOptions + FilterOption(InsightsPeriod.CUSTOM.name, "Custom range")
            } else {
                periodOptions
            }
            ChipRow(periods, f.period?.name) { key ->
                val period = key?.let(InsightsPeriod::valueOf)
                // Only the custom chip keeps the stored date range. Any other pick, including All
                // time (null), drops it, and the custom chip then leaves the row.
                model.update { it.copy(period = period, custom = if (period == InsightsPeriod.CUSTOM) it.custom else null) }
            }
            // The ✕ chip's key and the selected value are both null, so ChipRow's equality check
            // draws it filled. The label falls back to Uncategorised when only the uncategorized
            // flag is set.
            if (f.hasCategory) {
                Spacer(Modifier.height(8.dp))
                // Tapping the category chip drops the category narrowing.
                ChipRow(
                    listOf(FilterOption(null, "${f.category ?: "Uncategorised"}  ✕")),
                    selected = null,
                ) { model.update { it.copy(category = null, uncategorized = false) } }
            }
            Spacer(Modifier.height(12.dp))
        }
        // Shown only after a build that kept nothing, never while the initial loading state is
        // still in place.
        if (!state.loading && state.sections.isEmpty()) {
            item {
                Text(
                    "No payments match.", color = textTertiary, style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(top = 40.dp),
                )
            }
        }
        // Lazy item keys must be unique within the list, so each day header may head only one
        // section. buildAllTxnsState merges consecutive rows that share a header.
        state.sections.forEach { section ->
            item(key = "h-${section.header}") {
                Text(
                    section.header, color = textSecondary, style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
                )
            }
            // Rows are keyed by payment id, so a row keeps its identity when a filter change
            // reshuffles the list.
            items(section.rows, key = { it.id }) { row ->
                TxnRow(row = row, onClick = { onOpenTransaction(row.id) })
            }
        }
        item { Spacer(Modifier.height(28.dp)) }
    }
}

/** One line of filter chips; the selected key is filled, the others are glass. */
@Composable
internal fun ChipRow(options: List<FilterOption>, selected: String?, onPick: (String?) -> Unit) {
    // Chips scroll sideways rather than wrap when they outgrow the width.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { option ->
            val on = option.key == selected
            // The click modifier sits before the padding, so the whole padded chip takes the tap,
            // not only its label, and the tap hands back the option's key.
            Box(
                modifier = Modifier
                    .then(
                        if (on) Modifier.background(violet500, walletShapes.small)
                        else Modifier.glassSurface(shape = walletShapes.small, shadow = false),
                    )
                    .clickable { onPick(option.key) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                Text(option.label, color = textPrimary, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
