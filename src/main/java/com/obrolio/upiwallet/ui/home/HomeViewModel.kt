package com.obrolio.upiwallet.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.di.ServiceLocator
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(repo: TransactionRepository) : ViewModel() {

    /**
     * combine emits only after all four flows have emitted once. Until then state is
     * HomeUiState.empty.
     */
    val state: StateFlow<HomeUiState> = combine(
        repo.observeTransactions(),
        repo.observeAnchors(),
        repo.observeProfile(),
        repo.observeBudgets(),
    ) { transactions, anchors, profile, budgets ->
        buildHomeState(transactions, anchors, profile, budgets, System.currentTimeMillis())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState.empty)

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { HomeViewModel(ServiceLocator.repository) }
        }
    }
}
