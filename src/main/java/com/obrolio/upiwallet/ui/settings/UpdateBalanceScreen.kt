package com.obrolio.upiwallet.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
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
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.DateTime
import kotlinx.coroutines.launch

/**
 * Edits the balance of every account at once. Save replaces all anchors with the typed amounts
 * under one timestamp; an amount that does not parse shows an error and the old anchors stay.
 */
@Composable
fun UpdateBalanceScreen(onBack: () -> Unit, onAddAccount: () -> Unit) {
    BackHandler { onBack() }
    val repo = ServiceLocator.repository
    val scope = rememberCoroutineScope()

    val anchorsState by produceState<AnchorsState>(AnchorsState.Loading) {
        repo.observeAnchors().collect { value = AnchorsState.Loaded(it) }
    }
    // Each load (first open, or after a removal) starts the fields again from the stored anchors.
    val fields = remember(anchorsState) {
        val anchors = (anchorsState as? AnchorsState.Loaded)?.anchors.orEmpty()
        anchors.sortedBy { it.accountLabel }
            .map { FieldState(it.id, it.accountLabel, it.baselinePaise, plainAmount(it.baselinePaise)) }
            .toMutableStateList()
    }
    val error = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Update balance", onBack = onBack)
        Text(
            text = "Type what each account holds right now. Payments after this moment move the balance.",
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))

        when (val state = anchorsState) {
            AnchorsState.Loading -> Unit
            is AnchorsState.Loaded -> {
                if (state.anchors.isEmpty()) {
                    Text(text = "No accounts yet", color = textTertiary, style = MaterialTheme.typography.bodyLarge)
                } else {
                    Text(
                        text = "Last set ${DateTime.ago(state.anchors.maxOf { it.anchoredAt }, System.currentTimeMillis())}",
                        color = textTertiary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    fields.forEach { f -> AnchorCard(f, onRemove = { scope.launch { removeAnchor(repo, f.anchorId) } }) }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        Text(
            text = "+ Add account",
            color = textPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier
                .glassSurface(shape = walletShapes.extraLarge, shadow = false)
                .clickable(role = Role.Button, onClick = onAddAccount)
                .padding(horizontal = 16.dp, vertical = 10.dp),
        )

        error.value?.let {
            Spacer(Modifier.height(12.dp))
            Text(text = it, color = warnColor, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(24.dp))
        PrimaryButton(
            text = "Save",
            enabled = fields.isNotEmpty(),
            onClick = {
                scope.launch {
                    // A bad amount throws inside the transaction, so the old anchors are kept.
                    runCatching { saveBalanceAnchors(fields) }
                        .onSuccess { onBack() }
                        .onFailure { error.value = "Enter each balance as an amount, like 12,500 or 980.50" }
                }
            },
        )
        Spacer(Modifier.height(28.dp))
    }
}

/** One account: its label, the editable amount and a remove link. */
@Composable
private fun AnchorCard(field: FieldState, onRemove: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = field.label,
                color = textPrimary,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "Remove",
                color = warnColor,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clickable(role = Role.Button, onClick = onRemove).padding(4.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        GlassField(
            value = field.text,
            onValueChange = { field.text = it },
            placeholder = "Amount in ₹",
            keyboardType = KeyboardType.Decimal,
        )
    }
}

/** Paise as plain typed text: "12500" or "980.50" (no symbol, no grouping). */
internal fun plainAmount(paise: Long): String {
    val sign = if (paise < 0) "-" else ""
    val abs = kotlin.math.abs(paise)
    return if (abs % 100 == 0L) "$sign${abs / 100}" else "$sign${abs / 100}.${(abs % 100).toString().padStart(2, '0')}"
}
