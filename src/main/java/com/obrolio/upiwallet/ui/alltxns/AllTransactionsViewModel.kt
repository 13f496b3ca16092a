package com.obrolio.upiwallet.ui.alltxns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.isSpend
import com.obrolio.upiwallet.domain.insights.periodWindow
import com.obrolio.upiwallet.ui.home.toRowUi
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.TransactionTimestampComparator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** State of the full ledger: the active filters and the matching rows grouped by day. */
data class AllTxnsUiState(
    val loading: Boolean = true,
    val filters: AllTxnsFilters = AllTxnsFilters(),
    val sections: List<TxnSection> = emptyList(),
    val count: Int = 0,
)

/** The one shared ledger model; callers set its filters with [startFrom] before opening it. */
class AllTransactionsViewModel(private val repo: TransactionRepository) : ViewModel() {
    private val filters = MutableStateFlow(AllTxnsFilters())

    val state: StateFlow<AllTxnsUiState> =
        combine(repo.observeTransactions(), repo.observeProfile(), filters) { txns, profile, f ->
            buildAllTxnsState(txns, profile, f, System.currentTimeMillis())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AllTxnsUiState())

    /** Replaces every filter at once (an unfiltered set shows the full history). */
    fun startFrom(filters: AllTxnsFilters) {
        this.filters.value = filters
    }

    /** Changes one filter, keeping the others. */
    fun update(change: (AllTxnsFilters) -> AllTxnsFilters) {
        filters.value = change(filters.value)
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { AllTransactionsViewModel(ServiceLocator.repository) }
        }
    }
}

/** The live rows [filters] keeps, newest first. Removed rows never show here. */
fun filterTxns(
    txns: List<TransactionEntity>,
    filters: AllTxnsFilters,
    ownVpas: Set<String>,
    ownNames: Set<String>,
    now: Long,
): List<TransactionEntity> {
    val window = filters.period?.let { periodWindow(it, now, filters.custom?.first, filters.custom?.second) }
    return txns.filter { t ->
        t.status != TxnStatus.DISCARDED &&
            (filters.direction == null || t.direction == filters.direction) &&
            (!filters.spendOnly || isSpend(t, ownVpas, ownNames)) &&
            (filters.category == null || t.category == filters.category) &&
            // Blank counts as uncategorised, as in Insights' category rollup.
            (!filters.uncategorized || t.category.isNullOrBlank()) &&
            (window == null || window.contains(t.timestampEvent))
    }.sortedWith(TransactionTimestampComparator().reversed())
}

/** Maps the rows and filters to screen state: one section per day, headed "Today", "Yesterday", … */
fun buildAllTxnsState(
    txns: List<TransactionEntity>,
    profile: UserProfileEntity?,
    filters: AllTxnsFilters,
    now: Long,
): AllTxnsUiState {
    val vpas = profile?.ownVpaSet() ?: emptySet()
    val names = profile?.ownNameSet() ?: emptySet()
    val kept = filterTxns(txns, filters, vpas, names, now)
    // Consecutive rows of one day share a section; the list is already sorted by time.
    val sections = mutableListOf<TxnSection>()
    for (t in kept) {
        val header = DateTime.dayLabel(t.timestampEvent, now)
        val row = t.toRowUi(vpas, names, now)
        val last = sections.lastOrNull()
        if (last != null && last.header == header) sections[sections.lastIndex] = last.copy(rows = last.rows + row)
        else sections += TxnSection(header, listOf(row))
    }
    return AllTxnsUiState(loading = false, filters = filters, sections = sections, count = kept.size)
}
