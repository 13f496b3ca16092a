package com.obrolio.upiwallet.ui.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.obrolio.upiwallet.data.CaptureApp
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.detail.appLabel
import com.obrolio.upiwallet.ui.home.toRowUi
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.TransactionTimestampComparator
import com.obrolio.upiwallet.util.prettyName
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A started payment followed this soon by another one in the same app was most likely abandoned. */
const val BACKED_OUT_WINDOW_MS = 5 * 60_000L

/** The Review tab's questions; shared with the shell, whose badge reads [state]. */
class ReviewViewModel(
    private val repo: TransactionRepository,
    private val appName: (String) -> String = { it },
) : ViewModel() {
    private val dao get() = repo.db.transactionDao()

    val state: StateFlow<ReviewUiState> =
        combine(
            dao.observeNeedsReview(),
            repo.observeTransactions(),
            dao.observeCaptureApps(),
            repo.observeProfile(),
        ) { review, all, apps, profile ->
            buildReviewState(review, all, apps, profile, System.currentTimeMillis(), appName)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ReviewUiState())

    /** "Looks right": the row stays as it is and leaves the list. */
    fun keep(id: String) {
        viewModelScope.launch { dao.clearNeedsReview(listOf(id)) }
    }

    /** "Remove": the row goes to Removed, where it can be put back. */
    fun remove(id: String) {
        viewModelScope.launch { dao.discard(id) }
    }

    /** "It went through": a backed-out card's payment is confirmed by the user, so it asks nothing more. */
    fun markPaid(id: String) {
        viewModelScope.launch {
            dao.setStatusIfUnclaimed(id, TxnStatus.CONFIRMED, System.currentTimeMillis())
            dao.clearNeedsReview(listOf(id))
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val pm = this[APPLICATION_KEY]?.packageManager
                ReviewViewModel(ServiceLocator.repository) { appLabel(pm, it) }
            }
        }
    }
}

/** Maps the live data to the Review state; a backed-out payment shows only as its card. */
fun buildReviewState(
    needsReview: List<TransactionEntity>,
    all: List<TransactionEntity>,
    apps: List<CaptureApp>,
    profile: UserProfileEntity?,
    now: Long,
    appName: (String) -> String = { it },
): ReviewUiState {
    val vpas = profile?.ownVpaSet() ?: emptySet()
    val names = profile?.ownNameSet() ?: emptySet()
    val backedOut = findBackedOut(all, apps, now, appName)
    val cardIds = backedOut.map { it.id }.toSet()
    return ReviewUiState(
        loading = false,
        rows = needsReview.filter { it.id !in cardIds }.map { it.toRowUi(vpas, names, now) },
        backedOut = backedOut,
    )
}

/**
 * Screen captures the bank never confirmed (PENDING or UNCONFIRMED, no reference) that were
 * followed within [windowMs] by another capture from the same payment app: the user most likely
 * backed out and paid again. Newest first.
 */
fun findBackedOut(
    txns: List<TransactionEntity>,
    apps: List<CaptureApp>,
    now: Long,
    appName: (String) -> String = { it },
    windowMs: Long = BACKED_OUT_WINDOW_MS,
): List<BackedOutCard> {
    val appOf = apps.mapNotNull { a -> a.txnId?.let { t -> a.packageName?.let { t to it } } }.toMap()
    val captured = txns
        .filter { it.status != TxnStatus.DISCARDED && appOf[it.id] != null }
        .sortedWith(TransactionTimestampComparator())
    return captured.mapIndexedNotNull { i, t ->
        val unfinished = t.rrn == null && (t.status == TxnStatus.PENDING || t.status == TxnStatus.UNCONFIRMED)
        if (!unfinished) return@mapIndexedNotNull null
        val pkg = appOf.getValue(t.id)
        val next = captured.drop(i + 1).firstOrNull { appOf[it.id] == pkg } ?: return@mapIndexedNotNull null
        val gap = next.timestampEvent - t.timestampEvent
        if (gap > windowMs) return@mapIndexedNotNull null
        BackedOutCard(
            id = t.id,
            amountPaise = t.amountPaise,
            who = t.payeeName.prettyName() ?: t.payeeVpa ?: "someone",
            whenLabel = DateTime.rowTime(t.timestampEvent, now),
            app = appName(pkg),
            gapSeconds = gap / 1000,
        )
    }.reversed()
}
