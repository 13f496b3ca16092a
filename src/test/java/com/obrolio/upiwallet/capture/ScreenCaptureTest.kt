/*
 * Runs capture and reconciliation end to end against an in-memory Room database under Robolectric.
 * ServiceLocator is pointed at that database before each test. Screen text goes through
 * A11yCaptureService.handle and parsed SMS through the shared reconciler's onSms, so tests can mix
 * both sources and then inspect rows, raw events and capture apps. CaptureWatch, the reminder tick
 * and ReconcileWorker are driven with explicit clock values offset from one fixed now, so nothing
 * waits on real time.
 */
package com.obrolio.upiwallet.capture

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureReminder
import com.obrolio.upiwallet.domain.CaptureWatch
import com.obrolio.upiwallet.domain.ReminderAction
import com.obrolio.upiwallet.domain.SmsOutcome
import com.obrolio.upiwallet.parse.ParsedTxn
import com.obrolio.upiwallet.parse.RawCapture
import com.obrolio.upiwallet.work.ReconcileWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ScreenCaptureTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private val dao get() = db.transactionDao()
    private val reconciler get() = ServiceLocator.reconciler
    /**
     * Captured once per test instance; every timestamp below is an offset from it, and the helpers
     * default to it.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        // A fresh database per test; main-thread queries are allowed because DAOs are called from
        // runBlocking on the test thread.
        db = Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() }).allowMainThreadQueries().build()
        ServiceLocator.init(ctx, db)
        // Marks the service unbound and then wipes the watch preferences, so each test starts with
        // no bound service and no leftover watch state.
        CaptureWatch.onServiceUnbound(ctx)
        ctx.getSharedPreferences("capture_watch", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @After
    fun tearDown() = db.close()

    /**
     * Feeds text as if read on a window-change event in package com.example.upi; returns the row
     * id, or null when the screen is not taken as a payment.
     */
    private fun screen(text: String, at: Long = now) =
        runBlocking { A11yCaptureService.handle(ctx, RawCapture("a11y", text, "com.example.upi", "TYPE_WINDOW_STATE_CHANGED", capturedAt = at)) }

    /**
     * Hands the reconciler an already parsed HDFC debit to ravi@okaxis from account 1234, skipping
     * SMS parsing; returns how it was reconciled.
     */
    private fun sms(amount: Long, rrn: String, at: Long = now) =
        runBlocking { reconciler.onSms(ParsedTxn(amount, Direction.DEBIT, rrn, "ravi@okaxis", null, "1234", "HDFC Bank"), "body $rrn", "VM-HDFCBK", at) }

    @Test
    fun screenCaptureThenItsBankSmsEndAsOneConfirmedRow() = runBlocking {
        // The second read, ten seconds later, adds one line to the same payment and must not add a
        // row, so the row stays PENDING until the SMS.
        val id = screen("Payment successful\n₹250\nPaid to\nRavi Kumar\nravi@okaxis", now - 60_000)!!
        screen("Payment successful\n₹250\nPaid to\nRavi Kumar\nravi@okaxis\nDone", now - 50_000)
        assertEquals(TxnStatus.PENDING, dao.byId(id)!!.status)
        // 25,000 paise is the ₹250 on screen, so the SMS joins the screen row instead of making
        // its own.
        assertEquals(SmsOutcome.MERGED, sms(25_000, "412345678901"))
        val row = dao.allOnce().single()
        // The merged row keeps the screen id but takes the reference and account digits from the
        // SMS, and its source names both inputs.
        assertEquals(listOf(id, TxnStatus.CONFIRMED, "412345678901", "a11y+sms", "1234"),
            listOf(row.id, row.status, row.rrn, row.source, row.payerAccountLast4))
        // Every input is kept as a raw event: two screen reads and the SMS.
        assertEquals(listOf("a11y", "a11y", "sms"), db.rawEventDao().forTxn(id).map { it.source })
        assertEquals("com.example.upi", dao.captureApps().first().packageName)
    }

    @Test
    fun anotherPayeeInTheSameAppAndAmountIsAnotherPayment() = runBlocking {
        val ravi = screen("Paying ₹100 to Ravi Kumar ravi@okaxis", now - 60_000)!!
        // A PIN prompt for the same payee and amount resolves to the existing row.
        assertEquals(ravi, screen("Paying ₹100 to Ravi Kumar ravi@okaxis\nEnter UPI PIN", now - 50_000))
        // Same app and amount but a different VPA gives a separate row.
        val sita = screen("Paying ₹100 to Sita Devi sita@okicici", now - 40_000)!!
        assertTrue(ravi != sita)
        assertEquals(listOf("ravi@okaxis", "sita@okicici"), dao.allOnce().map { it.payeeVpa }.sortedBy { it })
    }

    @Test
    fun weakScreenIsFlaggedAndUnpaymentScreensAreIgnored() = runBlocking {
        // An amount and a PIN prompt with no payee is still recorded, but flagged for review.
        val id = screen("Pay ₹120\nEnter UPI PIN")!!
        assertTrue(dao.byId(id)!!.needsReview)
        // A failed payment and a screen with no amount yield no id, leaving one row.
        assertEquals(null, screen("Payment failed\n₹99"))
        assertEquals(null, screen("Recent\nBalance check"))
        assertEquals(1, dao.allOnce().size)
    }

    @Test
    fun smsWithTheSameReferenceIsADuplicate() = runBlocking {
        // With no matching capture, the SMS makes its own confirmed row; a second SMS with the
        // same reference is a duplicate.
        assertEquals(SmsOutcome.DEBIT_STANDALONE, sms(9_900, "412345678911"))
        assertEquals(SmsOutcome.DUPLICATE, sms(9_900, "412345678911"))
        val row = dao.allOnce().single()
        assertEquals(listOf(TxnStatus.CONFIRMED, "sms"), listOf(row.status, row.source))
        // The duplicate's body is still stored as a raw event on the existing row, giving two.
        assertEquals(2, db.rawEventDao().forTxn(row.id).size)
    }

    @Test
    fun smsMatchingARemovedCaptureKeepsItRemovedButBankConfirmed() = runBlocking {
        val id = screen("Payment successful\n₹450\nPaid to Asha Stores", now - 120_000)!!
        dao.discard(id)
        // ₹450 matches 45,000 paise, but the user's removal wins: the row stays DISCARDED and only
        // gains the bank reference.
        assertEquals(SmsOutcome.KEPT_REMOVED, sms(45_000, "412345678921"))
        val row = dao.allOnce().single()
        assertEquals(listOf(TxnStatus.DISCARDED, "412345678921"), listOf(row.status, row.rrn))
    }

    @Test
    fun newRowsCarryTheRoundedLocationOnlyWhenEnabled() = runBlocking {
        // Grants location and plants a GPS fix, so only the setting decides whether rows get
        // coordinates.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.971598; longitude = 77.594566; time = now
        })
        // Sent before the setting is on, so this 100-paise row must carry no location.
        sms(100, "412345678931")
        ServiceLocator.locationSettings.enabled = true
        sms(200, "412345678932")
        val byAmount = dao.allOnce().associateBy { it.amountPaise }
        assertEquals(null, byAmount[100]!!.latRounded)
        // Rounded to three decimals: 12.971598 becomes 12.972 and 77.594566 becomes 77.595.
        assertEquals(listOf(12.972, 77.595), listOf(byAmount[200]!!.latRounded, byAmount[200]!!.lngRounded))
    }

    @Test
    fun captureWatchTurnsPausedThenStuckOverTime() {
        // CaptureWatch.read enqueues work, which needs a test WorkManager in place.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        val component = ComponentName(ctx, A11yCaptureService::class.java).flattenToString()
        // Lists the service as enabled in system settings.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, component)
        CaptureWatch.onServiceBound(ctx, now)
        assertFalse(CaptureWatch.isPaused(ctx, now + 1))
        // The process restarted: the service is listed and still flagged on, but not bound.
        CaptureWatch.onServiceUnbound(ctx, now)
        // Writes the flag straight into the watch preferences to mimic state that outlived the
        // process.
        ctx.getSharedPreferences("capture_watch", Context.MODE_PRIVATE).edit().putBoolean("service_flag", true).commit()
        assertFalse(CaptureWatch.isPaused(ctx, now + 2))
        // One more sweep is queued for just past the grace; a second read of that window adds none.
        CaptureWatch.read(ctx, now + 3)
        val followUps = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(CaptureWatch.GRACE_FOLLOW_UP).get()
        assertEquals(WorkInfo.State.ENQUEUED, followUps.single().state)
        // Two ms plus the grace after the unbind, so the listed-but-unbound state has lasted the
        // whole grace.
        val later = now + 2 + CaptureReminder.LISTED_UNBOUND_GRACE_MS
        // Listed, flagged and unbound past the grace counts as stuck as well as paused.
        assertTrue(CaptureWatch.isPaused(ctx, later) && CaptureWatch.isStuck(ctx, later))
        // Turned off by the user: paused, not stuck.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "")
        CaptureWatch.onServiceUnbound(ctx, later)
        assertTrue(CaptureWatch.isPaused(ctx, later + 1))
        assertFalse(CaptureWatch.isStuck(ctx, later + 1))
    }

    @Test
    fun reminderPostsWhilePausedAndClearsOnceCaptureIsBack() = runBlocking {
        // Grants the notification permission so the posted reminder can be inspected.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        CaptureWatch.onServiceBound(ctx, now - 10_000)
        CaptureWatch.onServiceUnbound(ctx, now - 5_000)
        // Unbound five seconds before the tick, so the first tick notifies.
        assertEquals(ReminderAction.NOTIFY, ReconcileWorker.captureTick(ctx, now))
        assertEquals("Payment capture is paused", nm.allNotifications.single().extras.getString("android.title"))
        // A minute later the reminder is already showing, so the tick does nothing.
        assertEquals(ReminderAction.NONE, ReconcileWorker.captureTick(ctx, now + 60_000))
        CaptureWatch.onServiceBound(ctx, now + 120_000)
        // Once the service is bound again, the next tick clears the reminder.
        assertEquals(ReminderAction.CLEAR, ReconcileWorker.captureTick(ctx, now + 180_000))
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun workerAgesOutPendingRowsOlderThanTheCutoff() = runBlocking {
        // A 5,000-paise PENDING a11y debit with the given time in both time fields.
        fun pending(id: String, at: Long) = TransactionEntity(id, 5_000, Direction.DEBIT, TxnStatus.PENDING, null, null, null, null,
            null, at, at, "a11y", id, false, null, null, null, null, null)
        // One minute past the cutoff, against one a minute old that must stay PENDING.
        dao.insert(pending("old", now - ReconcileWorker.PENDING_CUTOFF_MS - 60_000))
        dao.insert(pending("new", now - 60_000))
        // Runs the worker body directly, without scheduling it.
        val result = TestListenableWorkerBuilder<ReconcileWorker>(ctx).build().doWork()
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(TxnStatus.UNCONFIRMED, dao.byId("old")!!.status)
        assertEquals(TxnStatus.PENDING, dao.byId("new")!!.status)
    }
}
