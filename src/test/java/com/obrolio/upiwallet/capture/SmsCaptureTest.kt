/*
 * Checks SMS capture in two ways: full broadcasts that reach the app's receiver and end as rows,
 * and the HDFC and SBI parsers called directly on message text. The broadcast path builds a raw
 * PDU by hand and sends it under Robolectric. It then runs the main looper and polls the in-memory
 * database, because rows appear after the broadcast call returns. Parser tests compare whole
 * ParsedTxn values and include messages that name an amount but are not payments, which must parse
 * to null.
 */
package com.obrolio.upiwallet.capture

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.SmsOutcome
import com.obrolio.upiwallet.parse.ParsedTxn
import com.obrolio.upiwallet.parse.RawCapture
import com.obrolio.upiwallet.parse.sms.HdfcSmsParser
import com.obrolio.upiwallet.parse.sms.SbiSmsParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.ZoneOffset

@RunWith(AndroidJUnit4::class)
class SmsCaptureTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private val dao get() = db.transactionDao()

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() }).allowMainThreadQueries().build()
        ServiceLocator.init(ctx, db)
    }

    @After
    fun tearDown() = db.close()

    /**
     * The same HDFC text is delivered from several senders below and is also parsed directly.
     */
    private val hdfcDebit = "Sent Rs.250.00\nFrom HDFC Bank A/C *1234\nTo RAVI KUMAR\nOn 12/06/24\nRef 412345678901\n" +
        "Not You?\nCall 18002586161/SMS BLOCK UPI to 7308080808"
    private val sbiCredit = "Dear SBI UPI User, ur A/cX5678 credited by Rs500 on 12Jun24 transfer from ASHA RAO Ref No 412345678902 -SBI"

    /** An SMS-DELIVER PDU: no SMSC, alphanumeric sender, GSM 7-bit body, UTC timestamp. */
    private fun pdu(from: String, body: String, ts: Long): ByteArray = ByteArrayOutputStream().apply {
        write(0x00); write(0x04)
        // The sender length counts 4-bit units of the packed address: "VM-HDFCBK" has 9
        // characters, 63 bits, and (63 + 3) / 4 gives 16.
        write((from.length * 7 + 3) / 4); write(0xD0); write(pack(from))
        write(0x00); write(0x00)
        val z = Instant.ofEpochMilli(ts).atZone(ZoneOffset.UTC)
        // Each value goes out as two decimal digits with the low digit in the high nibble: 24
        // becomes 0x42 and 6 becomes 0x60.
        for (v in listOf(z.year % 100, z.monthValue, z.dayOfMonth, z.hour, z.minute, z.second, 0)) write((v % 10 shl 4) or (v / 10))
        write(body.length); write(pack(body))
    }.toByteArray()

    private fun pack(s: String): ByteArray {
        // Seven bits per character, rounded up to whole bytes: 9 characters take 63 bits and 8
        // bytes.
        val out = ByteArray((s.length * 7 + 7) / 8)
        s.forEachIndexed { i, ch ->
            val c = if (ch == '@') 0 else ch.code
            // Character i starts at bit 7i, which is byte at, bit sh; for i = 1 that is byte 0,
            // bit 7.
            val bit = i * 7; val at = bit / 8; val sh = bit % 8
            out[at] = (out[at].toInt() or (c shl sh)).toByte()
            // Only when sh is 2 or more do the 7 bits overflow the byte, so the rest go to the
            // next byte; for i = 1, c shr 1 lands in byte 1.
            if (sh > 1 && at + 1 < out.size) out[at + 1] = (out[at + 1].toInt() or (c shr (8 - sh))).toByte()
        }
        return out
    }

    private fun deliver(from: String, body: String, ts: Long) {
        // Shaped like a platform SMS broadcast: one PDU in the pdus extra, tagged 3gpp.
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu(from, body, ts))).putExtra("format", "3gpp")
        // Delivered to the manifest's receiver, which holds the broadcast through goAsync().
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.BROADCAST_SMS)
        ctx.sendBroadcast(intent)
        // Drains the main looper so the receiver's onReceive runs before deliver returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 50 ms for up to 5 s until n rows exist, then returns whatever rows are there.
     */
    private fun rowsAfterWait(n: Int): List<TransactionEntity> = runBlocking {
        val end = System.currentTimeMillis() + 5_000
        var rows = dao.allOnce()
        while (rows.size < n && System.currentTimeMillis() < end) { Thread.sleep(50); rows = dao.allOnce() }
        rows
    }

    @Test
    fun bankSmsBroadcastsBecomeRowsAndOtherSendersAreIgnored() = runBlocking {
        // Whole seconds, one minute back: the PDU time has second resolution, so the stored event
        // time can equal ts exactly.
        val ts = (System.currentTimeMillis() / 1000 - 60) * 1000
        // The same HDFC text from a sender that is not a bank must give no row.
        deliver("AD-SHOPIN", hdfcDebit, ts)
        deliver("VM-HDFCBK", hdfcDebit, ts)
        deliver("AD-SBIINB-S", sbiCredit, ts)
        // Promos from bank senders name neither an account nor a reference.
        deliver("VM-HDFCBK", "Get Rs.500 cashback credited to your account on your next UPI spend. T&C apply.", ts)
        deliver("AD-SBIINB", "Dear Customer, you have received a reward of Rs.100. Redeem it in the app.", ts)
        // Sorting by amount puts the 25,000-paise debit before the 50,000-paise credit.
        val rows = rowsAfterWait(2).sortedBy { it.amountPaise }
        // Waits a little longer so any late extra row would show up in the count.
        Thread.sleep(200)
        assertEquals(2, dao.allOnce().size)
        val debit = rows[0]
        assertEquals(listOf(25_000L, Direction.DEBIT, TxnStatus.CONFIRMED, "412345678901", "1234", "sms", ts),
            listOf(debit.amountPaise, debit.direction, debit.status, debit.rrn, debit.payerAccountLast4, debit.source, debit.timestampEvent))
        val credit = rows[1]
        assertEquals(listOf(50_000L, Direction.CREDIT, "ASHA RAO", "SBI"), listOf(credit.amountPaise, credit.direction, credit.payeeName, credit.bankLabel))
        assertEquals(hdfcDebit, db.rawEventDao().forTxn(debit.id).single().payload)
    }

    /**
     * Parsers are called directly with capturedAt 0, so no broadcast or database is involved.
     */
    private fun hdfc(body: String) = HdfcSmsParser().parse(RawCapture("sms", body, sender = "VM-HDFCBK", capturedAt = 0))
    private fun sbi(body: String) = SbiSmsParser().parse(RawCapture("sms", body, sender = "AD-SBIUPI", capturedAt = 0))

    @Test
    fun hdfcWordingsAndNearMiss() {
        // Expected values run in this order: paise, direction, reference, VPA, payee name, account
        // last four, bank label. Rs.250.00 gives 25,000.
        assertEquals(ParsedTxn(25_000, Direction.DEBIT, "412345678901", null, "RAVI KUMAR", "1234", "HDFC Bank"), hdfc(hdfcDebit))
        // Rs.120.50 gives 12,050 paise; this wording names a VPA rather than a name.
        assertEquals(ParsedTxn(12_050, Direction.DEBIT, "412345678903", "ravi@okaxis", null, "1234", "HDFC Bank"),
            hdfc("Rs.120.50 debited from a/c **1234 on 12-06-24 to VPA ravi@okaxis(UPI Ref No 412345678903). Not you? Call on 18002586161 to report"))
        // A credit with a thousands comma: INR 1,500.00 gives 150,000 paise.
        assertEquals(ParsedTxn(150_000, Direction.CREDIT, "412345678904", "asha@oksbi", null, "9876", "HDFC Bank"),
            hdfc("Money Received - INR 1,500.00 in your HDFC Bank A/c xx9876 on 12-06-24 from VPA asha@oksbi (UPI 412345678904)"))
        // The reference follows "UPI:", and neither a name nor a VPA is expected.
        assertEquals(ParsedTxn(23_900, Direction.DEBIT, "325945314950", null, null, "9141", "HDFC Bank"),
            hdfc("Money Transfer:Rs 239.00 from HDFC Bank A/c **9141 on 16-09-23 to RAVI UPI: 325945314950 Not you? Call 18002586161"))
        // A collect request names an amount and a debit but is not a payment.
        assertNull(hdfc("ravi@okaxis has requested money from you. On approving, INR 250.00 will be debited from your A/c. Ignore if not known"))
    }

    @Test
    fun sbiWordingsAndNearMiss() {
        // SBI writes the amount bare, as 250.0, which still gives 25,000 paise.
        assertEquals(ParsedTxn(25_000, Direction.DEBIT, "412345678905", null, "RAVI KUMAR", "1234", "SBI"),
            sbi("Dear UPI user A/C X1234 debited by 250.0 on date 12Jun24 trf to RAVI KUMAR Refno 412345678905. If not u? call 1800111109. -SBI"))
        assertEquals(ParsedTxn(50_000, Direction.CREDIT, "412345678902", null, "ASHA RAO", "5678", "SBI"), sbi(sbiCredit))
        // An OTP message carries an amount and a number, but it must not parse as a payment.
        assertNull(sbi("OTP for your UPI transaction of Rs 250.00 is 482913. Do not share it with anyone. -SBI"))
    }
}
