package com.obrolio.upiwallet.domain

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.room.withTransaction
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.RawEventEntity
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.parse.ParsedTxn
import com.obrolio.upiwallet.parse.QualifyResult
import com.obrolio.upiwallet.parse.QualifyVerdict
import com.obrolio.upiwallet.parse.RawCapture
import com.obrolio.upiwallet.parse.sms.SmsPatterns
import com.obrolio.upiwallet.util.Ids
import com.obrolio.upiwallet.util.Permissions
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.round

/**
 * Turns captures into rows: bank SMS become confirmed rows (or confirm a screen capture), payment
 * screens become pending rows, one per payment episode. Every capture's text is kept as a raw event.
 */
class Reconciler(private val context: Context, private val db: AppDatabase) {
    private val txns get() = db.transactionDao()
    private val raws get() = db.rawEventDao()

    /** Serialises captures from the SMS receiver and the screen service. */
    private val lock = Mutex()

    /** The current screen episode per payment app. */
    private data class Episode(val id: String, val txnId: String, val amountPaise: Long, val lastAt: Long, val lastText: String)
    private val episodes = HashMap<String, Episode>()

    /** Recent SMS-only debits a late success screen may still belong to. */
    private data class SmsDebit(val txnId: String, val amountPaise: Long, val rrn: String, val at: Long)
    private val recentSmsDebits = ArrayDeque<SmsDebit>()

    /** Records one bank SMS; see [SmsOutcome] for the four ways it can land. */
    suspend fun onSms(txn: ParsedTxn, body: String, from: String, eventTs: Long): SmsOutcome = lock.withLock {
        val now = System.currentTimeMillis()
        val (outcome, txnId) = db.withTransaction { placeSms(txn, eventTs, now) }
        raws.insert(RawEventEntity(Ids.uuid7(now), txnId, "sms", null, null, body, now))
        if (outcome == SmsOutcome.DEBIT_STANDALONE && txn.rrn != null) {
            recentSmsDebits.addLast(SmsDebit(txnId, txn.amountPaise, txn.rrn, eventTs))
            while (recentSmsDebits.size > 20) recentSmsDebits.removeFirst()
        }
        outcome
    }

    private suspend fun placeSms(txn: ParsedTxn, eventTs: Long, now: Long): Pair<SmsOutcome, String> {
        val rrn = txn.rrn
        if (rrn != null) txns.findByRrn(rrn, txn.direction)?.let { return SmsOutcome.DUPLICATE to it.id }
        val from = eventTs - MATCH_BEFORE_MS
        val to = eventTs + MATCH_AFTER_MS
        for (c in txns.findPendingMatches(txn.amountPaise, txn.direction, from, to, eventTs)) {
            val claimed = if (rrn != null) {
                txns.claimAndMerge(c.id, rrn, TxnStatus.CONFIRMED, txn.payeeVpa, txn.last4, txn.bankLabel, now)
            } else {
                txns.setStatusIfUnclaimed(c.id, TxnStatus.CONFIRMED, now)
            }
            if (claimed == 1) {
                // The bank saw it, so an unclear screen needs no more review.
                txns.clearNeedsReview(listOf(c.id))
                return SmsOutcome.MERGED to c.id
            }
        }
        txns.findDiscardedMatch(txn.amountPaise, txn.direction, from, to, eventTs)?.let { removed ->
            if (rrn != null) txns.overrideStatus(removed.id, TxnStatus.DISCARDED, rrn)
            return SmsOutcome.KEPT_REMOVED to removed.id
        }
        val (lat, lng) = location()
        val row = TransactionEntity(
            id = Ids.uuid7(now),
            amountPaise = txn.amountPaise,
            direction = txn.direction,
            status = TxnStatus.CONFIRMED,
            payeeName = txn.payeeName,
            payeeVpa = txn.payeeVpa,
            payerAccountLast4 = txn.last4,
            bankLabel = txn.bankLabel,
            rrn = rrn,
            timestampEvent = eventTs,
            timestampCaptured = now,
            source = "sms",
            episodeId = null,
            needsReview = false,
            category = null,
            categoryConfidence = null,
            categorySource = null,
            latRounded = lat,
            lngRounded = lng,
        )
        // -1: a concurrent insert of the same (rrn, direction) won.
        if (txns.insert(row) == -1L && rrn != null) {
            txns.findByRrn(rrn, txn.direction)?.let { return SmsOutcome.DUPLICATE to it.id }
        }
        val outcome = if (txn.direction == Direction.DEBIT) SmsOutcome.DEBIT_STANDALONE else SmsOutcome.CREDIT_STANDALONE
        return outcome to row.id
    }

    /**
     * Records a payment screen that [result] did not reject: a PENDING debit (needsReview when
     * WEAK), one row per episode (same app, amount and payee, screens close together). Returns the
     * row id, or null when nothing was recorded.
     */
    suspend fun onScreen(raw: RawCapture, result: QualifyResult): String? = lock.withLock {
        val amount = result.amountPaise ?: return@withLock null
        if (result.verdict == QualifyVerdict.REJECTED) return@withLock null
        val now = raw.capturedAt
        val pkg = raw.packageName ?: "?"
        val qualified = result.verdict == QualifyVerdict.QUALIFIED
        val vpa = SmsPatterns.vpa(raw.text)
        val name = SmsPatterns.name(raw.text, payeeLine)
        val live = episodes[pkg]?.takeIf { it.amountPaise == amount && now - it.lastAt <= EPISODE_GAP_MS }
        // Repeated events of an unchanged screen add nothing.
        if (live != null && live.lastText == raw.text) {
            episodes[pkg] = live.copy(lastAt = now)
            return@withLock live.txnId
        }
        val liveRow = live?.let { txns.byId(it.txnId) }
        val ep = live?.takeIf { liveRow == null || samePayee(liveRow, vpa, name) }
        val txnId = if (ep != null) {
            liveRow?.let { row ->
                if (row.status != TxnStatus.DISCARDED && (qualified && row.needsReview || row.payeeVpa == null || row.payeeName == null)) {
                    txns.update(row.copy(
                        needsReview = row.needsReview && !qualified,
                        payeeVpa = row.payeeVpa ?: vpa,
                        payeeName = row.payeeName ?: name,
                    ))
                }
            }
            episodes[pkg] = ep.copy(lastAt = now, lastText = raw.text)
            ep.txnId
        } else {
            val episodeId = Ids.uuid7(now)
            val id = claimSmsDebit(amount, now) ?: newScreenRow(amount, vpa, name, episodeId, !qualified, now)
            episodes[pkg] = Episode(episodeId, id, amount, now, raw.text)
            id
        }
        raws.insert(RawEventEntity(Ids.uuid7(now), txnId, "a11y", raw.packageName, raw.eventType, raw.text, now))
        if (qualified) CaptureWatch.noteQualified(context)
        txnId
    }

    /** False when the screen names another payee than [row]: its VPA, or its name when neither shows a VPA. */
    private fun samePayee(row: TransactionEntity, vpa: String?, name: String?): Boolean = when {
        vpa != null && row.payeeVpa != null -> vpa == row.payeeVpa
        vpa == null && row.payeeVpa == null && name != null && row.payeeName != null -> name.equals(row.payeeName, ignoreCase = true)
        else -> true
    }

    /** A success screen read after its bank SMS: the SMS row gains the screen instead of a twin. */
    private suspend fun claimSmsDebit(amount: Long, now: Long): String? {
        val hit = recentSmsDebits.lastOrNull { it.amountPaise == amount && now - it.at in 0..MATCH_AFTER_MS }
            ?: return null
        recentSmsDebits.remove(hit)
        txns.overrideStatus(hit.txnId, TxnStatus.CONFIRMED, hit.rrn)
        return hit.txnId
    }

    private suspend fun newScreenRow(amount: Long, vpa: String?, name: String?, episodeId: String, weak: Boolean, now: Long): String {
        val (lat, lng) = location()
        val row = TransactionEntity(
            id = Ids.uuid7(now), amountPaise = amount, direction = Direction.DEBIT, status = TxnStatus.PENDING,
            payeeName = name, payeeVpa = vpa, payerAccountLast4 = null, bankLabel = null, rrn = null,
            timestampEvent = now, timestampCaptured = now, source = "a11y", episodeId = episodeId,
            needsReview = weak, category = null, categoryConfidence = null, categorySource = null,
            latRounded = lat, lngRounded = lng,
        )
        txns.insert(row)
        return row.id
    }

    /** The last known location rounded to 3 decimals, when the user opted in and granted it. */
    @SuppressLint("MissingPermission")
    private fun location(): Pair<Double?, Double?> {
        if (!ServiceLocator.locationSettings.enabled || !Permissions.isLocationGranted(context)) return null to null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null to null
        val best: Location = runCatching {
            lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull() ?: return null to null
        return round3(best.latitude) to round3(best.longitude)
    }

    private fun round3(v: Double) = round(v * 1000) / 1000

    private val payeeLine = Regex("""(?i)\b(?:paid to|paying|sent to|to)\s*:?\s*\n?\s*([^\n₹@]{2,40}?)\s*(?:\n|$)""")

    companion object {
        /** A screen capture up to this long before its bank SMS can be confirmed by it. */
        const val MATCH_BEFORE_MS = 30 * 60_000L
        /** ... and this long after (SMS clocks run ahead at times). */
        const val MATCH_AFTER_MS = 10 * 60_000L
        /** Screens of one app and amount closer together than this are one payment. */
        const val EPISODE_GAP_MS = 3 * 60_000L
    }
}
