/*
 * Lets the user record a payment by hand: the composable keeps the amount, payee, direction,
 * picker visibility and error message in remembered state, checks them when Save is tapped, and
 * passes them to saveManual. saveManual builds a CONFIRMED "manual" TransactionEntity, inserts it
 * through the repository's DAO, runs categorization, then returns the row. The date picker state
 * is shared by the date row, which shows the chosen day, and the dialog, which changes it. The
 * screen closes only after the insert and categorization finish, inside the coroutine the Save
 * button launches.
 */
package com.obrolio.upiwallet.ui.add

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.categorize.Categorization
import com.obrolio.upiwallet.domain.insights.PickerDate
import com.obrolio.upiwallet.ui.alltxns.ChipRow
import com.obrolio.upiwallet.ui.alltxns.FilterOption
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.Ids
import com.obrolio.upiwallet.util.Money
import kotlinx.coroutines.launch

/**
 * Records a payment typed in by hand as a CONFIRMED "manual" row; its event time is the picked
 * day ([pickerMs], date-picker millis; null = today) at the current clock time.
 */
internal suspend fun saveManual(
    amountPaise: Long,
    payee: String,
    direction: Direction,
    pickerMs: Long?,
    now: Long,
): TransactionEntity {
    // A payee that is empty after trimming is stored as null. The row has no rrn, so
    // RemovedPayments.isBankConfirmed is false for it, and with source "manual" putBackStatus
    // still returns CONFIRMED if it is removed and put back. The id and timestampCaptured both
    // come from the same now, while the event time is the picked day at the current clock time.
    val txn = TransactionEntity(
        id = Ids.uuid7(now),
        amountPaise = amountPaise,
        direction = direction,
        status = TxnStatus.CONFIRMED,
        payeeName = payee.trim().ifEmpty { null },
        payeeVpa = null,
        payerAccountLast4 = null,
        bankLabel = null,
        rrn = null,
        timestampEvent = PickerDate.eventMsFor(pickerMs, now),
        timestampCaptured = now,
        source = "manual",
        episodeId = null,
        needsReview = false,
        category = null,
        categoryConfidence = null,
        categorySource = null,
        latRounded = null,
        lngRounded = null,
    )
    // The insert comes before Categorization.run, so the new row is already stored when the
    // merchant rules are applied to the repository.
    ServiceLocator.repository.db.transactionDao().insert(txn)
    // The payee's merchant rule applies at once, as it does to captured payments.
    Categorization.run(ServiceLocator.repository)
    return txn
}

/** Adding a payment by hand: amount, payee, paid or received, and the day (today or earlier). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTransactionScreen(onBack: () -> Unit) {
    // System back goes to the same onBack as the top bar, so typed input is dropped without a
    // prompt.
    BackHandler { onBack() }
    val amount = remember { mutableStateOf("") }
    val payee = remember { mutableStateOf("") }
    val direction = remember { mutableStateOf(Direction.DEBIT) }
    val pickerOpen = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Used only for the picker's first selection; the date label, the selectable-dates rule and
    // the save check each read the clock again, so a screen left open past midnight judges "today"
    // by the current time.
    val now = remember { System.currentTimeMillis() }
    // Future days can't be picked: a payment can't have happened yet.
    val dateState = rememberDatePickerState(
        initialSelectedDateMillis = PickerDate.today(now),
        selectableDates = object : SelectableDates {
            // Called by the picker for each day it shows, so future days stay greyed out.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                PickerDate.isOnOrBeforeToday(utcTimeMillis, System.currentTimeMillis())
        },
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Add payment", onBack = onBack)
        Spacer(Modifier.height(12.dp))
        // Editing the amount clears any error message; editing the payee leaves it in place.
        Field("Amount (₹)", amount.value, KeyboardType.Decimal) { amount.value = it; error.value = null }
        Spacer(Modifier.height(12.dp))
        Field("Paid to / received from", payee.value, KeyboardType.Text) { payee.value = it }
        Spacer(Modifier.height(16.dp))
        // The chip keys are Direction constant names and are mapped back with valueOf; a null key
        // leaves the direction as it was, so one direction is always selected.
        ChipRow(
            listOf(FilterOption(Direction.DEBIT.name, "Paid"), FilterOption(Direction.CREDIT.name, "Received")),
            direction.value.name,
        ) { key -> key?.let { direction.value = Direction.valueOf(it) } }
        Spacer(Modifier.height(16.dp))
        // Can be null if the picker has no selection; PickerDate.eventMsFor then uses today, per
        // saveManual's contract.
        val picked = dateState.selectedDateMillis
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape = walletShapes.large, shadow = false)
                .clickable { pickerOpen.value = true }
                .padding(16.dp),
        ) {
            Text("Date", color = textTertiary, style = MaterialTheme.typography.bodySmall)
            Text(
                DateTime.dayLabel(PickerDate.eventMsFor(picked, System.currentTimeMillis()), System.currentTimeMillis()),
                color = textPrimary, style = MaterialTheme.typography.bodyLarge,
            )
        }
        error.value?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = warnColor, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(24.dp))
        PrimaryButton(
            text = "Save",
            onClick = {
                val paise = Money.parsePaise(amount.value)
                val at = System.currentTimeMillis()
                when {
                    // The amount is checked first, so a bad amount and a bad date together show
                    // only the amount message.
                    paise == null || paise <= 0L -> error.value = "Enter an amount, like 250 or 99.50."
                    // The chosen day is checked again against the clock at save time, using the
                    // same rule as the picker.
                    picked != null && !PickerDate.isOnOrBeforeToday(picked, at) -> error.value = "Pick today or an earlier day."
                    else -> scope.launch {
                        saveManual(paise, payee.value, direction.value, picked, at)
                        onBack()
                    }
                }
            },
        )
        Spacer(Modifier.height(28.dp))
    }

    // Both the OK button and dismissal only close the dialog; the DatePicker writes directly into
    // dateState, so closing it either way keeps the day chosen in the picker.
    if (pickerOpen.value) {
        DatePickerDialog(
            onDismissRequest = { pickerOpen.value = false },
            confirmButton = {
                TextButton(onClick = { pickerOpen.value = false }) { Text("OK", color = violet500) }
            },
        ) {
            DatePicker(state = dateState)
        }
    }
}

/**
 * Shared look for both text fields; the keyboard type only chooses which keyboard is shown, so
 * amount text still has to pass Money.parsePaise on save.
 */
@Composable
private fun Field(label: String, value: String, type: KeyboardType, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        shape = walletShapes.medium,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            focusedBorderColor = violet500,
            unfocusedBorderColor = textTertiary,
            focusedLabelColor = textSecondary,
            unfocusedLabelColor = textTertiary,
            cursorColor = violet500,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
