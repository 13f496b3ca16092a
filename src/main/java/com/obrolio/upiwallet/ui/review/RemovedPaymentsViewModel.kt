/*
 * Turns the repository's removed transactions and the user profile into state for the
 * removed-payments screen, and restores a payment on request. Both repository flows feed
 * buildRemovedState, whose result is held as a StateFlow for the screen. Putting a payment back
 * reads the stored transaction first, then restores it with the status
 * RemovedPayments.putBackStatus derives from it.
 */
package com.obrolio.upiwallet.ui.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.review.RemovedPayments
import com.obrolio.upiwallet.ui.home.toRowUi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** ViewModel for the Removed Payments screen. */
class RemovedPaymentsViewModel(private val repo: TransactionRepository) : ViewModel() {

    /**
     * combine emits only once both flows have emitted, so the default state shows until then. The
     * clock is read on each emission, so row times refresh only when either flow changes.
     */
    val state: StateFlow<RemovedPaymentsUiState> =
        combine(
            repo.observeRemovedTransactions(),
            repo.observeProfile(),
        ) { removed, profile ->
            buildRemovedState(removed, profile, System.currentTimeMillis())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), RemovedPaymentsUiState())

    /**
     * Undo "Remove": restores the payment with the status chosen by
     * [RemovedPayments.putBackStatus]. Runs in the app scope rather than viewModelScope.
     */
    fun putBack(id: String) {
        ServiceLocator.appScope.launch {
            // An id with no stored transaction ends the call without restoring anything.
            val txn = repo.transactionById(id) ?: return@launch
            repo.restoreRemoved(id, RemovedPayments.putBackStatus(txn))
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { RemovedPaymentsViewModel(ServiceLocator.repository) }
        }
    }
}

/** Maps removed entities + profile to screen state. */
fun buildRemovedState(
    removed: List<TransactionEntity>,
    profile: UserProfileEntity?,
    now: Long,
): RemovedPaymentsUiState {
    // A null profile gives empty sets, so rows are still built.
    val vpas = profile?.ownVpaSet() ?: emptySet()
    val names = profile?.ownNameSet() ?: emptySet()
    val rows = removed.map {
        RemovedRowUi(
            row = it.toRowUi(vpas, names, now),
            bankConfirmed = RemovedPayments.isBankConfirmed(it),
        )
    }
    // loading is set false even when rows is empty.
    return RemovedPaymentsUiState(loading = false, rows = rows)
}
