/*
 * Recomputes the insights screen state by combining four flows: transactions, the profile, the
 * selected period and the custom range. Whenever any of them emits, it runs three domain rollups
 * over the same inputs. Callers change the result by writing to period or customRange directly.
 * Readers collect state, which starts as InsightsUiState.Loading.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.bucketSpend
import com.obrolio.upiwallet.domain.insights.buildMapData
import com.obrolio.upiwallet.domain.insights.categoryRollup

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Combines transactions, the user's profile, the selected period and an optional
 * custom range into an [InsightsUiState]; bucketing is done by [bucketSpend].
 */
class InsightsViewModel(repo: TransactionRepository) : ViewModel() {
    /**
     * Selected period, defaulting to MONTH; each write re-runs the combine below.
     */
    val period = MutableStateFlow(InsightsPeriod.MONTH)

    /** Optional custom range passed on to the bucketing; null when unset. */
    val customRange = MutableStateFlow<Pair<Long, Long>?>(null)

    /**
     * All three rollups receive the same now timestamp, so chart, map and categories are computed
     * against one instant; the upstream stays active for five seconds after the last collector
     * leaves.
     */
    val state: StateFlow<InsightsUiState> = combine(
        repo.observeTransactions(),
        repo.observeProfile(),
        period,
        customRange
    ) { txns, profile, p, range ->
        val now = System.currentTimeMillis()
        // A null profile gives empty own-VPA and own-name sets instead of failing.
        val vpas = profile?.ownVpaSet() ?: emptySet()
        val names = profile?.ownNameSet() ?: emptySet()
        // The location setting is read only when the combine runs, so toggling it alone causes no
        // recompute until one of the four flows emits.
        InsightsUiState(
            loading = false,
            data = bucketSpend(txns, vpas, names, p, now, range?.first, range?.second),
            map = buildMapData(
                txns,
                vpas,
                names,
                p,
                now,
                ServiceLocator.locationSettings.enabled,
                range?.first,
                range?.second
            ),
            categories = categoryRollup(txns, vpas, names, p, now, range?.first, range?.second),
            period = p,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), InsightsUiState.Loading)

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory { initializer { InsightsViewModel(ServiceLocator.repository) } }
    }
}
