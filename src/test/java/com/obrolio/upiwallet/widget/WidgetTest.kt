/*
 * Checks that home-screen widgets show balance, spend and budget computed from the database, and
 * that they react to taps, pushes and capture state. `seed` builds an in-memory database, hands it
 * to `ServiceLocator`, marks the capture watch as bound, and stores an anchor and two debits. The
 * helpers create widget instances through the shadowed `AppWidgetManager`, then wait for the
 * coroutines the providers launch in `ServiceLocator.appScope` before reading views. Taps go
 * through the main looper as broadcasts, so a test idles the looper and then waits again.
 */
package com.obrolio.upiwallet.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.R
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureWatch
import com.obrolio.upiwallet.work.ReconcileWorker
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * The shadow is fetched afresh on each access.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(ctx))
    /**
     * The time is fixed once per test instance, and both the anchor and the debits are stamped
     * relative to it.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun seed() {
        val db = Room.inMemoryDatabaseBuilder<AppDatabase>(ctx, factory = { AppDatabase_Impl() })
            .allowMainThreadQueries().build()
        ServiceLocator.init(ctx, db)
        // A watch that was never bound counts as paused; the layout tests need it running.
        CaptureWatch.onServiceBound(ctx)
        runBlocking {
            // The anchor is ₹10,000, set a second before two debits made at `now`, so the balance
            // reads 10,000 − 250 − 150 = ₹9,600.
            ServiceLocator.repository.upsertAnchor(BalanceAnchorEntity("a1", "HDFC", 10_000_00, now - 1_000))
            db.transactionDao().insert(debit("t1", 250_00))
            db.transactionDao().insert(debit("t2", 150_00))
        }
    }

    /**
     * The rrn is set to the id, so each debit is its own payment.
     */
    private fun debit(id: String, paise: Long) = TransactionEntity(
        id, paise, Direction.DEBIT, TxnStatus.CONFIRMED, "Shop", "shop@upi", null, "HDFC", id,
        now, now, "sms", null, false, null, null, null, null, null,
    )

    /** Waits for the pushes the providers launched in the app scope. */
    private fun settle() = runBlocking { ServiceLocator.appScope.coroutineContext.job.children.toList().joinAll() }

    /**
     * The `!!` fails the test when the view is missing from that instance's layout.
     */
    private fun text(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)!!.text.toString()

    private fun visible(id: Int, view: Int) = widgets.getViewFor(id).findViewById<View>(view)!!.visibility == View.VISIBLE

    /** Taps [view] of instance [id]: its PendingIntent goes to the provider as a broadcast. */
    private fun tap(id: Int, view: Int) {
        widgets.getViewFor(id).findViewById<View>(view)!!.performClick()
        // Idling the main looper delivers the click's broadcast to the provider.
        shadowOf(Looper.getMainLooper()).idle()
        // The provider's push runs in the app scope, so the view is only current after this wait.
        settle()
    }

    @Test
    fun eachPlacedSizeShowsBalanceSpendAndBudgetFromTheDatabase() {
        // A ₹1,000 budget against ₹400 spent leaves 60 percent, which is shown as "60" with
        // "left".
        runBlocking { ServiceLocator.repository.upsertBudget(BudgetEntity("MONTH", 1_000_00, now)) }
        val small = widgets.createWidget(WalletWidgetSmall::class.java, R.layout.widget_small)
        val big = widgets.createWidget(WalletWidgetBig::class.java, R.layout.widget_big)
        val large = widgets.createWidget(WalletWidgetLarge::class.java, R.layout.widget_large)
        val budget = widgets.createWidget(WalletWidgetBudget::class.java, R.layout.widget_budget)
        val quota = widgets.createWidget(WalletWidgetQuota::class.java, R.layout.widget_quota)
        settle()

        assertEquals("₹9,600", text(small, R.id.balance_value))
        assertEquals("₹400", text(small, R.id.day_amount))
        assertEquals("₹9,600", text(big, R.id.balance_value))
        assertEquals("Today · 2 payments", text(big, R.id.chip1_label))
        assertEquals("₹400", text(big, R.id.chip2_value))
        assertEquals("₹400", text(large, R.id.month_amount))
        assertEquals("60", text(large, R.id.month_pct))
        assertEquals("60", text(budget, R.id.budget_pct_num))
        assertEquals("left", text(budget, R.id.budget_label))
        assertEquals("₹400 of ₹1,000", text(budget, R.id.amount))
        assertEquals("₹400", text(quota, R.id.month_amount))
        // With that spend, the calm month bar is shown and the empty note is hidden.
        assertEquals(true, visible(quota, R.id.month_bar_calm))
        assertEquals(false, visible(quota, R.id.quota_empty))
    }

    @Test
    fun revealAndHideSpendChangeOnlyTheTappedInstance() {
        // With `showBalance` false, every instance starts with its balance masked.
        runBlocking { ServiceLocator.repository.upsertProfile(UserProfileEntity("me", "Asha", "", now, showBalance = false)) }
        val ids = widgets.createWidgets(WalletWidgetSmall::class.java, R.layout.widget_small, 2)
        settle()
        val (a, b) = ids[0] to ids[1]
        assertEquals("₹ ••••", text(a, R.id.balance_value))

        // Tapping the pill reveals the balance only on a, while b stays masked.
        tap(a, R.id.eye_pill)
        assertEquals("₹9,600", text(a, R.id.balance_value))
        assertEquals("₹ ••••", text(b, R.id.balance_value))

        // Tapping spend_eye masks b's spend and leaves a's spend showing.
        tap(b, R.id.spend_eye)
        assertEquals("₹400", text(a, R.id.day_amount))
        assertEquals("₹ ••••", text(b, R.id.day_amount))

        // A second tap on the pill masks the balance again.
        tap(a, R.id.eye_pill)
        assertEquals("₹ ••••", text(a, R.id.balance_value))
    }

    @Test
    fun budgetRingShowsAtLimitThenOverAfterAPush() {
        runBlocking { ServiceLocator.repository.upsertBudget(BudgetEntity("MONTH", 400_00, now)) }
        val id = widgets.createWidget(WalletWidgetBudget::class.java, R.layout.widget_budget)
        settle()
        // A spend of ₹400 against a ₹400 budget leaves nothing, so the label is "at limit".
        assertEquals("0", text(id, R.id.budget_pct_num))
        assertEquals("at limit", text(id, R.id.budget_label))

        runBlocking { ServiceLocator.repository.upsertBudget(BudgetEntity("MONTH", 200_00, now)) }
        // The capture path pushes every placed widget after a new payment or change.
        runBlocking { WidgetUpdater.loadAndPush(ctx) }
        // A spend of ₹400 against the new ₹200 budget reads "200" with "over".
        assertEquals("200", text(id, R.id.budget_pct_num))
        assertEquals("over", text(id, R.id.budget_label))
    }

    @Test
    fun noBalanceAnchorShowsSetupAndNoBudgetShowsEmptyNote() {
        // This test runs with no anchor, and `seed` never stores a budget.
        runBlocking { ServiceLocator.repository.clearAnchors() }
        val small = widgets.createWidget(WalletWidgetSmall::class.java, R.layout.widget_small)
        val budget = widgets.createWidget(WalletWidgetBudget::class.java, R.layout.widget_budget)
        settle()
        // The setup layout's first child is the title text.
        val setup = (widgets.getViewFor(small) as ViewGroup).getChildAt(0) as TextView
        assertEquals(ctx.getString(R.string.widget_setup_title), setup.text.toString())
        assertEquals(true, visible(budget, R.id.budget_empty))
        assertEquals(false, visible(budget, R.id.budget_pct_num))
    }

    @Test
    fun workerTickRefreshesPlacedWidgets() {
        val small = widgets.createWidget(WalletWidgetSmall::class.java, R.layout.widget_small)
        settle()
        runBlocking {
            // The new debit goes straight through the DAO, and after the tick the day total reads
            // 250 + 150 + 100 = ₹500.
            ServiceLocator.db.transactionDao().insert(debit("t3", 100_00))
            ReconcileWorker.captureTick(ctx, now)
        }
        assertEquals("₹500", text(small, R.id.day_amount))
    }

    @Test
    fun pausedWatchGivesThePausedLayout() {
        // Unbinding the watch marks capture as paused before the widget is placed.
        CaptureWatch.onServiceUnbound(ctx)
        val id = widgets.createWidget(WalletWidgetLarge::class.java, R.layout.widget_large)
        settle()
        assertEquals(ctx.getString(R.string.widget_paused_hint), text(id, R.id.paused_hint))
    }
}
