package com.obrolio.upiwallet.ui.home

import com.obrolio.upiwallet.domain.budget.BudgetStatus

/**
 * Everything the Home tab shows, built by buildHomeState. Amounts are in paise; [available] is
 * null until the user sets a balance.
 */
data class HomeUiState(
    val available: Long?,
    val money: List<AccountBalance>,
    val moneyOut: List<AccountSpend>,
    val monthOut: Long,
    val monthPayments: Int,
    val weekOut: Long,
    val weekPayments: Int,
    val dayOut: Long,
    val dayPayments: Int,
    val recent: List<TxnRowUi>,
    val name: String,
    val showBalance: Boolean,
    val budget: BudgetStatus?,
    /** True only for [empty], before the sources have emitted. */
    val loading: Boolean = false,
) {
    companion object {
        /** Placeholder until every source flow has emitted once; Home shows skeleton rows while it is the state. */
        val empty = HomeUiState(
            available = null,
            money = emptyList(),
            moneyOut = emptyList(),
            monthOut = 0L,
            monthPayments = 0,
            weekOut = 0L,
            weekPayments = 0,
            dayOut = 0L,
            dayPayments = 0,
            recent = emptyList(),
            name = "",
            showBalance = true,
            budget = null,
            loading = true,
        )
    }
}
