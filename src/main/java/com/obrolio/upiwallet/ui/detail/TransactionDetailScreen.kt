/*
 * Shows one payment in full and carries out the actions taken on it. The screen loads the profile,
 * capture apps, raw captures and the full transaction list once inside produceState. It then
 * observes the payment by id and passes each emission to TransactionDetailStateCollector, which
 * yields the DetailState that gets drawn. Actions launch coroutines that write through the
 * repository, and the observed row flows back to redraw the screen. Local state holds the undo
 * record and the Keep both choice, and removeStateOf combines that record with the payment's
 * status to pick the remove control.
 */
package com.obrolio.upiwallet.ui.detail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.MerchantRuleEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.categorize.Categorization
import com.obrolio.upiwallet.domain.insights.Cities
import com.obrolio.upiwallet.domain.review.RemovedPayments
import com.obrolio.upiwallet.ui.alltxns.ChipRow
import com.obrolio.upiwallet.ui.alltxns.FilterOption
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.Money
import com.obrolio.upiwallet.util.prettyName
import kotlinx.coroutines.launch
import kotlin.math.abs

/** Two payments of one amount and direction this close together look like one payment seen twice. */
const val DUPLICATE_WINDOW_MS = 10 * 60_000L

/** Categories offered for a change, before the ones already in use. */
internal val defaultCategories = listOf(
    "Food", "Groceries", "Shopping", "Transport", "Bills", "Rent", "Health", "Entertainment", "Transfers", "Other",
)

/** Another live payment of the same amount and direction within [DUPLICATE_WINDOW_MS] of [txn], if any. */
internal fun duplicateOf(txn: TransactionEntity, all: List<TransactionEntity>): TransactionEntity? =
    all.firstOrNull {
        // Ten minutes is 600,000 ms, and the bound is inclusive: the same amount and direction at
        // 12:00:00 and 12:10:00 counts, but 12:10:01 does not. The payment itself and removed
        // payments never match, and the first match in list order wins.
        it.id != txn.id && it.status != TxnStatus.DISCARDED && it.amountPaise == txn.amountPaise &&
            it.direction == txn.direction && abs(it.timestampEvent - txn.timestampEvent) <= DUPLICATE_WINDOW_MS
    }

/**
 * Sets [category] on the payment by hand and remembers it for the payee, so later payments to
 * the same payee get it too.
 */
internal suspend fun changeCategory(txn: TransactionEntity, category: String, now: Long) {
    val repo = ServiceLocator.repository
    // The payment update and the payee rule are both issued inside one repo.inTransaction block.
    repo.inTransaction {
        repo.db.transactionDao().setCategoryManual(txn.id, category)
        // When matchKey returns null, no payee key exists, so only this payment changes and no
        // rule is stored.
        Categorization.matchKey(txn.payeeVpa, txn.payeeName)?.let {
            // The rule is tagged "manual" and stamped with the now value passed in by the caller.
            repo.db.merchantRuleDao().upsert(MerchantRuleEntity(it, category, "manual", now))
        }
    }
}

/** Which remove control the screen shows for the loaded payment. */
internal fun removeStateOf(state: DetailState, undo: UndoRemove?): RemoveState = when {
    // Loading and NotFound get no remove control.
    state !is DetailState.Loaded -> RemoveState.NONE
    // UNDO is tested before PUT_BACK because both apply to a removed payment. The undo record
    // lives only in this visit's remembered state, so reopening a removed payment offers Put back
    // instead.
    undo != null && state.txn.status == TxnStatus.DISCARDED -> RemoveState.UNDO
    state.txn.status == TxnStatus.DISCARDED -> RemoveState.PUT_BACK
    else -> RemoveState.LIVE
}

/**
 * One payment: amount, payee, time and status; its app and nearest place; the category (with a
 * change); what was captured; remove with undo, and the duplicate prompt.
 */
@Composable
fun TransactionDetailScreen(id: String, onBack: () -> Unit) {
    BackHandler { onBack() }
    val repo = ServiceLocator.repository
    // The context lists load once; only the transaction itself is observed.
    val state by produceState<DetailState>(DetailState.Loading, id) {
        val dao = repo.db.transactionDao()
        val profile = repo.db.userProfileDao().get()
        // Maps each capture's transaction id to its app package and drops captures missing either
        // value; if one id has several captures, toMap keeps the last.
        val appOf = dao.captureApps().mapNotNull { a -> a.txnId?.let { t -> a.packageName?.let { t to it } } }.toMap()
        // Because all is a snapshot, the duplicate check and the category chips keep the list as
        // it was when the screen opened.
        dao.observeById(id).collect(
            TransactionDetailStateCollector(
                this,
                raws = repo.db.rawEventDao().forTxn(id),
                all = dao.allOnce(),
                ownVpas = profile?.ownVpaSet() ?: emptySet(),
                ownNames = profile?.ownNameSet() ?: emptySet(),
                appOf = appOf,
            ),
        )
    }
    // Holds what to restore after a removal made on this screen; keyed on id, so it never carries
    // over to another payment.
    val undo = remember(id) { mutableStateOf<UndoRemove?>(null) }
    // "Keep both" hides the duplicate prompt for this visit.
    val keepBoth = remember(id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Payment", onBack = onBack)
        // In the Loaded branch, the duplicate prompt needs three things: a live payment, no Keep
        // both tap during this visit, and a match from duplicateOf. Each action launches on the
        // screen's scope with this emission's payment.
        when (val s = state) {
            // While loading, only the top bar shows.
            DetailState.Loading -> Unit
            DetailState.NotFound -> Text(
                "This payment is gone.", color = textTertiary, style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 40.dp),
            )
            is DetailState.Loaded -> Loaded(
                s,
                undo = undo.value,
                showDuplicate = !keepBoth.value && s.txn.status != TxnStatus.DISCARDED &&
                    duplicateOf(s.txn, s.all) != null,
                onRemove = { fromPrompt -> scope.launch { removeAndRecordUndo(s.txn, fromPrompt, undo) } },
                onKeepBoth = { keepBoth.value = true },
                onUndo = {
                    undo.value?.let { u ->
                        scope.launch {
                            // Restores the status saved with the undo record, then drops the
                            // record; after that, removeStateOf decides from the payment's status
                            // alone.
                            repo.restoreRemoved(s.txn.id, u.previous)
                            undo.value = null
                        }
                    }
                },
                onPutBack = { scope.launch { repo.restoreRemoved(s.txn.id, RemovedPayments.putBackStatus(s.txn)) } },
                onCategory = { c -> scope.launch { changeCategory(s.txn, c, System.currentTimeMillis()) } },
            )
        }
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Draws the loaded payment; now is read on each recomposition and feeds the relative times below.
 */
@Composable
private fun Loaded(
    s: DetailState.Loaded,
    undo: UndoRemove?,
    showDuplicate: Boolean,
    onRemove: (fromPrompt: Boolean) -> Unit,
    onKeepBoth: () -> Unit,
    onUndo: () -> Unit,
    onPutBack: () -> Unit,
    onCategory: (String) -> Unit,
) {
    val t = s.txn
    val now = System.currentTimeMillis()
    val ctx = LocalContext.current
    val credit = t.direction == Direction.CREDIT
    // Credits show a plus sign in the ok colour; debits show a minus in the primary text colour.
    Text(
        (if (credit) "+" else "-") + Money.format(t.amountPaise),
        color = if (credit) okColor else textPrimary, style = MaterialTheme.typography.displaySmall,
    )
    Spacer(Modifier.height(4.dp))
    // The heading falls back from the tidied payee name to the UPI ID, then the bank label, then
    // the word Payment.
    Text(
        t.payeeName.prettyName() ?: t.payeeVpa ?: t.bankLabel ?: "Payment",
        color = textPrimary, style = MaterialTheme.typography.titleLarge,
    )
    Text(DateTime.rowTime(t.timestampEvent, now), color = textSecondary, style = MaterialTheme.typography.bodyMedium)

    if (showDuplicate) {
        Spacer(Modifier.height(16.dp))
        Card {
            Text("Looks like a duplicate — remove this one?", color = warnColor, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(10.dp))
            // "remove" is passed as the selected key, so the Remove chip draws filled. Picking it
            // removes with fromPrompt true, while picking Keep both hides the prompt.
            ChipRow(listOf(FilterOption("remove", "Remove"), FilterOption("keep", "Keep both")), "remove") { key ->
                if (key == "remove") onRemove(true) else onKeepBoth()
            }
        }
    }

    Spacer(Modifier.height(16.dp))
    Card {
        Fact("Status", statusText(t))
        t.payeeVpa?.let { Fact("UPI ID", it) }
        // The last four digits, when known, follow the bank label after " ••".
        t.bankLabel?.let { Fact("Account", it + (t.payerAccountLast4?.let { l -> " ••$l" } ?: "")) }
        t.rrn?.let { Fact("Bank reference", it) }
        // Shown only when a capture app was recorded for this payment's id.
        s.appOf[t.id]?.let { Fact("App", appLabel(ctx.packageManager, it)) }
        Fact("Recorded from", sourceText(t.source))
        val lat = t.latRounded
        val lng = t.lngRounded
        val city = if (lat != null && lng != null) Cities.cityFor(lat, lng) else null
        // lat and lng are tested again so the compiler can smart-cast them for the call below; a
        // non-null city alone does not prove them non-null.
        if (city != null && lat != null && lng != null) {
            // The area name loads from the city's asset; the city name shows until then.
            val place by produceState(city.displayName, t.id) {
                nearestCityLabel(ctx, city, lat, lng)?.let { value = "Near $it, ${city.displayName}" }
            }
            Fact("Place", place)
        }
    }

    Spacer(Modifier.height(16.dp))
    Text("Category", color = textSecondary, style = MaterialTheme.typography.labelLarge)
    Spacer(Modifier.height(8.dp))
    // distinct keeps first occurrences, so the ten defaults lead and any other categories in use
    // follow in list order, each listed once.
    val categories = (defaultCategories + s.all.mapNotNull { it.category }).distinct()
    // Every key here is a category name, never null. Tapping the already selected chip writes the
    // same category and rule again.
    ChipRow(categories.map { FilterOption(it, it) }, t.category) { key -> key?.let(onCategory) }

    // The captures section is left out when no raw capture was stored for this payment.
    if (s.raws.isNotEmpty()) {
        Spacer(Modifier.height(16.dp))
        Text("What was captured", color = textSecondary, style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(8.dp))
        s.raws.forEach { raw ->
            Card {
                Text(
                    sourceText(raw.source) + " · " + DateTime.rowTime(raw.capturedAt, now),
                    color = textTertiary, style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(4.dp))
                // The captured payload is shown as stored, in a monospace font.
                Text(raw.payload, color = textPrimary, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    Spacer(Modifier.height(20.dp))
    when (removeStateOf(s, undo)) {
        RemoveState.LIVE -> PrimaryButton(text = "Remove payment", onClick = { onRemove(false) })
        RemoveState.UNDO -> {
            // The wording depends on whether the removal came from the duplicate prompt.
            Text(
                if (undo?.fromDuplicatePrompt == true) "Removed as a duplicate." else "Removed. It no longer counts anywhere.",
                color = textSecondary, style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            PrimaryButton(text = "Undo", onClick = onUndo)
        }
        RemoveState.PUT_BACK -> {
            Text("You removed this payment.", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // With no undo record left, Put back restores the status that
            // RemovedPayments.putBackStatus derives from the payment.
            PrimaryButton(text = "Put back", onClick = onPutBack)
        }
        RemoveState.NONE -> Unit
    }
}

/**
 * This when covers every TxnStatus with no else branch, so a new status value stops compiling
 * until it gets a label. Confirmed rows split on RemovedPayments.isBankConfirmed.
 */
private fun statusText(t: TransactionEntity): String = when (t.status) {
    TxnStatus.CONFIRMED -> if (RemovedPayments.isBankConfirmed(t)) "Confirmed by your bank" else "Recorded"
    TxnStatus.PENDING -> "Waiting for your bank's SMS"
    TxnStatus.UNCONFIRMED -> "Your bank never confirmed it"
    TxnStatus.DISCARDED -> "Removed"
}

/**
 * Unknown source tags are shown as the raw tag.
 */
private fun sourceText(source: String): String = when (source) {
    "sms" -> "Bank SMS"
    "a11y" -> "Payment screen"
    "a11y+sms" -> "Payment screen and bank SMS"
    "manual" -> "Added by you"
    else -> source
}

/**
 * Shared glass panel; its children stack in a Column inside 16 dp of padding.
 */
@Composable
private fun Card(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(16.dp),
    ) { content() }
}

@Composable
private fun Fact(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The fixed 120 dp label column lines up the values in a card.
        Text(label, color = textTertiary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(120.dp))
        Text(value, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
    }
}
