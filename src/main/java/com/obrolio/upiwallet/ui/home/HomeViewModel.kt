/*
 * Builds the home-screen UI state from four repository flows. Each emission rebuilds the whole
 * state through buildHomeState, using the current time. The result is shared as a StateFlow that
 * starts at HomeUiState.empty and keeps upstream alive for 5 seconds after the last subscriber
 * leaves. toRowUi maps a single transaction to a list row.
 */
package com.obrolio.upiwallet.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.AccountMatch
import com.obrolio.upiwallet.domain.BalanceCalculator
import com.obrolio.upiwallet.domain.Payee
import com.obrolio.upiwallet.domain.budget.budgetStatus
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.spendInPeriod
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.prettyName
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(repo: TransactionRepository) : ViewModel() {

    /**
     * combine waits until all four flows have emitted before its first value, and state stays
     * HomeUiState.empty until then. The time is read only when data changes, so row time labels
     * refresh only on new emissions.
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

/**
 * The title falls back from the prettified payee name to the VPA, then the bank label, then the
 * literal "Payment".
 */
fun TransactionEntity.toRowUi(
    ownVpas: Set<String>,
    ownNames: Set<String>,
    now: Long,
) = TxnRowUi(
    id = id,
    title = payeeName.prettyName() ?: payeeVpa ?: bankLabel ?: "Payment",
    amountPaise = amountPaise,
    direction = direction,
    isSelfTransfer = BalanceCalculator.isSelfTransfer(this, ownVpas, ownNames),
    needsReview = needsReview,
    timeLabel = DateTime.rowTime(timestampEvent, now),
    category = category,
    isPerson = Payee.isPerson(payeeName, payeeVpa),
)

/** Pure aggregation of the home hero + strips + recent list from the live data. */
fun buildHomeState(
    txns: List<TransactionEntity>,
    anchors: List<BalanceAnchorEntity>,
    profile: UserProfileEntity?,
    budgets: List<BudgetEntity>,
    now: Long,
): HomeUiState {
    // With no profile, both sets are empty, so no transaction can be matched as the user's own.
    val vpas = profile?.ownVpaSet() ?: emptySet()
    val names = profile?.ownNameSet() ?: emptySet()

    // Each period result is copied to a list because it is read more than once below, for sum,
    // size and filtering.
    val month = spendInPeriod(txns, vpas, names, InsightsPeriod.MONTH, now).toList()
    val week = spendInPeriod(txns, vpas, names, InsightsPeriod.WEEK, now).toList()
    val day = spendInPeriod(txns, vpas, names, InsightsPeriod.DAY, now).toList()
    // Only the recent list drops DISCARDED rows. Totals, balance and budget all receive the full
    // txns, and recent takes the first five in the order the repository returned.
    val visible = txns.filter { it.status != TxnStatus.DISCARDED }

    // Budgets with a zero or negative limit are skipped, and only the first matching monthly
    // budget is used. When none matches, budget stays null.
    val monthlyBudget = budgets.firstOrNull { it.period == InsightsPeriod.MONTH.name && it.limitPaise > 0 }
    val budgetRing = monthlyBudget?.let {
        budgetStatus(it, txns, vpas, names, now)
    }

    // moneyOut gives each anchor the month's spend whose bank label AccountMatch pairs with that
    // anchor's label. showBalance defaults to true when there is no profile.
    return HomeUiState(
        available = BalanceCalculator.available(anchors, txns, vpas, names),
        money = anchors.map { AccountBalance(it.accountLabel, it.baselinePaise) },
        moneyOut = anchors.map { a ->
            AccountSpend(
                a.accountLabel,
                month.filter { AccountMatch.matches(it.bankLabel, a.accountLabel) }
                    .sumOf { it.amountPaise },
            )
        },
        monthOut = month.sumOf { it.amountPaise },
        monthPayments = month.size,
        weekOut = week.sumOf { it.amountPaise },
        weekPayments = week.size,
        dayOut = day.sumOf { it.amountPaise },
        dayPayments = day.size,
        recent = visible.take(5).map { it.toRowUi(vpas, names, now) },
        name = profile?.displayName.orEmpty(),
        showBalance = profile?.showBalance ?: true,
        budget = budgetRing,
    )
}
