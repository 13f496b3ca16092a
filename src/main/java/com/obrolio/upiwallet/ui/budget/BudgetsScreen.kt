/*
 * Lets the user set or clear one spending limit each for day, week and month. The screen observes
 * the stored budgets through produceState. Once they arrive, it gives each card the entity whose
 * period string equals that period's enum name, or null. Each card keeps its own text and error
 * state, checks the typed amount with Money.parsePaise, and launches saveBudget or deleteBudget.
 * The stored change flows back through observeBudgets and re-keys the card's field.
 */
package com.obrolio.upiwallet.ui.budget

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.settings.GlassField
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.ui.settings.plainAmount
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.Money
import kotlinx.coroutines.launch

/** The periods a budget can be set for, with their card titles. */
private val budgetPeriods = listOf(
    InsightsPeriod.DAY to "Daily",
    InsightsPeriod.WEEK to "Weekly",
    InsightsPeriod.MONTH to "Monthly",
)

/** Spending limits: one card per day, week and month, each saved or deleted on its own. */
@Composable
fun BudgetsScreen(onBack: () -> Unit) {
    // System back takes the same exit as the top bar's chevron.
    BackHandler { onBack() }
    val repo = ServiceLocator.repository
    // Null until the first load, so the cards don't flash "No limit".
    val budgets by produceState<List<BudgetEntity>?>(null) {
        // Collects while the screen is in composition, and each emitted list replaces the previous
        // one.
        repo.observeBudgets().collect { value = it }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Budgets", onBack = onBack)
        Text(
            text = "Set a limit and you'll be told as spending nears it. The monthly one shows on Home.",
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        // Returning from the Column lambda skips the cards and the bottom spacer, so before the
        // first list arrives only the bar and the intro text show.
        val loaded = budgets ?: return@Column
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Budgets are matched by period name; if several rows shared one period, only the
            // first would reach the card.
            budgetPeriods.forEach { (period, title) ->
                BudgetCard(period, title, loaded.firstOrNull { it.period == period.name })
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/** One period: the current limit, an amount field, Save and (with a limit) Delete. */
@Composable
private fun BudgetCard(period: InsightsPeriod, title: String, budget: BudgetEntity?) {
    val repo = ServiceLocator.repository
    // Saves and deletes run in a scope tied to this card, so they are cancelled if the card leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The field follows the stored limit whenever it changes (saved or deleted).
    val text = remember(budget?.limitPaise) { mutableStateOf(budget?.let { plainAmount(it.limitPaise) }.orEmpty()) }
    // The error has no remember key, so it survives limit changes and clears only when the field
    // is edited.
    val error = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = title, color = textPrimary, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The header shows the stored limit formatted from paise, while the field holds it as
            // a plain amount from plainAmount.
            Text(
                text = budget?.let { "${Money.format(it.limitPaise)} limit" } ?: "No limit",
                color = textTertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Every edit clears the error, so the warning lasts only until the user starts correcting
        // the amount.
        GlassField(
            value = text.value,
            onValueChange = { text.value = it; error.value = null },
            placeholder = "Limit in ₹",
            keyboardType = KeyboardType.Decimal,
        )
        error.value?.let {
            Spacer(Modifier.height(8.dp))
            Text(text = it, color = warnColor, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(12.dp))
        PrimaryButton(
            text = "Save ${title.lowercase()} limit",
            onClick = {
                val paise = Money.parsePaise(text.value)
                if (paise == null || paise <= 0) {
                    // Reached when parsing gives null or a value of zero or less, so unparseable
                    // text and an amount of 0 both stop here and nothing is saved.
                    error.value = "Enter a limit above zero, like 5,000"
                } else {
                    // The field keeps the typed text. If the save changes limitPaise, the remember
                    // key changes and the field is rebuilt from the stored value.
                    scope.launch { saveBudget(repo, period, paise) }
                }
            },
        )
        // The delete link appears only while a limit is stored for this period.
        if (budget != null) {
            Spacer(Modifier.height(10.dp))
            // The 6 dp padding sits inside the clickable, so it widens the touch target around the
            // label, and Role.Button lets accessibility services announce it as a button.
            Text(
                text = "Delete ${title.lowercase()} limit",
                color = warnColor,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(role = Role.Button) { scope.launch { deleteBudget(repo, period) } }
                    .padding(6.dp),
            )
        }
    }
}
