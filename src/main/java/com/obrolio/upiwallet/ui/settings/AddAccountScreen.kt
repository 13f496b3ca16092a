/*
 * Lets the user name a new account and enter its current balance, then stores the pair as a
 * balance anchor. The screen keeps the label, the amount text and an error message in remembered
 * state. The button is enabled once the label has non-blank text. On tap it parses the amount with
 * Money.parsePaise and either shows the error or launches addAccount and then goes back.
 * addAccount reads the existing anchors and writes the new one inside repo.inTransaction, so the
 * new anchor's time comes from the others.
 */
package com.obrolio.upiwallet.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.Ids
import com.obrolio.upiwallet.util.Money
import kotlinx.coroutines.launch

/** Adds one account with the balance it holds now. */
@Composable
fun AddAccountScreen(onBack: () -> Unit) {
    BackHandler { onBack() }
    // The repository comes straight from the service locator rather than a view model, so this
    // screen keeps no state beyond its remembered fields.
    val repo = ServiceLocator.repository
    val scope = rememberCoroutineScope()
    val label = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Add account", onBack = onBack)
        Text(
            text = "Name the account the way your bank SMS does, like HDFC or SBI, so its payments match.",
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        GlassField(value = label.value, onValueChange = { label.value = it }, placeholder = "Account name")
        Spacer(Modifier.height(12.dp))
        GlassField(
            value = amount.value,
            onValueChange = { amount.value = it },
            placeholder = "Balance now in ₹",
            keyboardType = KeyboardType.Decimal,
        )
        error.value?.let {
            Spacer(Modifier.height(12.dp))
            Text(text = it, color = warnColor, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(24.dp))
        // The button checks only the label; the amount is checked on tap, where a null from
        // Money.parsePaise keeps the user on this screen with the error shown.
        PrimaryButton(
            text = "Add account",
            enabled = label.value.isNotBlank(),
            onClick = {
                val paise = Money.parsePaise(amount.value)
                if (paise == null) {
                    error.value = "Enter the balance as an amount, like 12,500 or 980.50"
                } else {
                    scope.launch {
                        // The label is trimmed, so "  Cash " is stored as "Cash"; onBack runs only
                        // after addAccount returns.
                        addAccount(repo, label.value.trim(), paise, System.currentTimeMillis())
                        onBack()
                    }
                }
            },
        )
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Stores a new anchor beside the existing ones. It takes their shared anchoredAt (the balance
 * counts payments after the newest anchor time), or [now] when it is the first account.
 */
internal suspend fun addAccount(repo: TransactionRepository, label: String, paise: Long, now: Long) {
    repo.inTransaction {
        // With anchors at 1,000 and 5,000 ms, since is 5,000; with no anchors, maxOfOrNull gives
        // null and now is used.
        val since = repo.anchors().maxOfOrNull { it.anchoredAt } ?: now
        // A fresh id on each call makes this upsert add a row beside the existing anchors rather
        // than overwrite one.
        repo.upsertAnchor(
            BalanceAnchorEntity(id = Ids.uuid7(), accountLabel = label, baselinePaise = paise, anchoredAt = since),
        )
    }
}
