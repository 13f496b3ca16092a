package com.obrolio.upiwallet.capture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureWatch
import com.obrolio.upiwallet.domain.SmsOutcome
import com.obrolio.upiwallet.domain.budget.BudgetAlerts
import com.obrolio.upiwallet.domain.categorize.Categorization
import com.obrolio.upiwallet.parse.RawCapture
import com.obrolio.upiwallet.parse.sms.BankSenders
import com.obrolio.upiwallet.parse.sms.SmsPatterns
import com.obrolio.upiwallet.parse.sms.SmsTiming
import com.obrolio.upiwallet.util.Dbg
import com.obrolio.upiwallet.widget.WidgetUpdater
import kotlinx.coroutines.launch

/**
 * Listener for incoming SMS.
 *
 * We only keep SMS from senders recognised by [BankSenders]; everything else is ignored.
 */
class SmsCaptureReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return

        // Reassemble multipart bodies, one logical SMS per sender.
        val bySender = LinkedHashMap<String, MutableList<SmsMessage>>()
        for (m in messages) {
            // Parts with no address share the "?" key and are joined together.
            val sender = m.displayOriginatingAddress ?: m.originatingAddress ?: "?"
            bySender.getOrPut(sender) { mutableListOf() }.add(m)
        }
        // Filtering happens before goAsync(), so a broadcast with no bank sender returns at once
        // and never holds the receiver.
        val partsByBankSender = bySender.filterKeys { BankSenders.bankOf(it) != null }
        if (partsByBankSender.isEmpty()) return
        // Captured once, so capturedAt and the logged lag use the same reference time.
        val now = System.currentTimeMillis()

        // goAsync so the process isn't killed before the async work completes. The hold ends
        // when finish() runs in the coroutine's finally.
        val pending = goAsync()
        ServiceLocator.appScope.launch {
            try {
                for ((from, parts) in partsByBankSender) {
                    // Parts join in arrival order; a part with no body adds nothing.
                    val body = parts.joinToString("") { it.displayMessageBody ?: it.messageBody ?: "" }
                    if (body.isBlank()) continue
                    // Event time comes from the messages' own timestamps, not delivery time.
                    val eventTs = SmsTiming.eventTime(parts.map { it.timestampMillis }, now)
                    val raw = RawCapture(
                        source = "sms",
                        text = body,
                        sender = from,
                        capturedAt = now,
                    )
                    // Bodies no parser recognises are dropped here and never reach the reconciler.
                    val txn = ServiceLocator.parserRegistry.parse(raw) ?: continue
                    val outcome = ServiceLocator.reconciler.onSms(txn, body, from, eventTs)
                    if (Dbg.enabled) Log.d("UpiWallet", "SMS ${txn.direction} amt=${txn.amountPaise} rrn=${txn.rrn} from $from lag=${now - eventTs}ms -> $outcome")
                    // Unmatched bank debit that looks screen-paid via UPI: note it for the capture watch.
                    if (outcome == SmsOutcome.DEBIT_STANDALONE && txn.direction == Direction.DEBIT &&
                        txn.rrn != null && SmsPatterns.isScreenPaidUpi(body, txn.payeeVpa)
                    ) {
                        CaptureWatch.noteUnmatchedBankDebit(context)
                    }
                }
                // Runs once per broadcast after all senders, even when every body was skipped; an
                // exception in the loop skips these steps, but finish() still runs.
                Categorization.run(ServiceLocator.repository)
                WidgetUpdater.loadAndPush(context)
                BudgetAlerts.check(context)
            } finally {
                pending.finish()
            }
        }
    }
}
