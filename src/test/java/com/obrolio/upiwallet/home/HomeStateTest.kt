/*
 * Unit tests for buildHomeState, which turns transactions, anchors, a profile, budgets and a fixed
 * now into the Home screen model without any UI. The seed helper is also used by HomeScreenTest,
 * and amounts are given in rupees and stored as paise. Times come from a fixed Wednesday in the
 * device's zone, so the day, week and month windows are predictable.
 */
package com.obrolio.upiwallet.home

import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.BudgetEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.ui.home.AccountSpend
import com.obrolio.upiwallet.ui.home.buildHomeState
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId

/** Seed helper shared by the Home tests. */
internal fun txn(
    id: String,
    rupees: Long,
    at: Long,
    bank: String? = "HDFC",
    payee: String = "Cafe $id",
    vpa: String = "$id@upi",
    direction: Direction = Direction.DEBIT,
    status: TxnStatus = TxnStatus.CONFIRMED,
) = TransactionEntity(
    id, rupees * 100, direction, status, payee, vpa, null, bank, "rrn-$id", at, at, "SMS", null,
    false, null, null, null, null, null,
)

class HomeStateTest {
    // The windows are computed in the system zone, so timestamps must be built in the same zone
    // for the dates to land where intended.
    private val zone = ZoneId.systemDefault()
    private fun at(month: Int, day: Int, hour: Int) =
        LocalDateTime.of(2025, month, day, hour, 0).atZone(zone).toInstant().toEpochMilli()

    /** Wednesday 18 June 2025, noon: the week began Monday the 16th. */
    private val now = at(6, 18, 12)

    @Test
    fun buildsStripsAccountsBudgetAndRecentFromSpendOnly() {
        // Worked numbers: today holds 500. The week from Monday 16 June adds "monday" for 1,500
        // over 2 payments. June adds "june2" for 3,500 over 3 payments. The self payment, the
        // DISCARDED row, the credit and the May row never count.
        val txns = listOf(
            txn("today", 500, at(6, 18, 10)),
            txn("monday", 1000, at(6, 16, 9), bank = "SBI"),
            txn("june2", 2000, at(6, 2, 9)),
            txn("may", 7000, at(5, 30, 9)),
            txn("self", 3000, at(6, 18, 9), vpa = "me@okbank"),
            txn("gone", 4000, at(6, 18, 8), status = TxnStatus.DISCARDED),
            txn("salary", 10000, at(6, 18, 7), direction = Direction.CREDIT),
        )
        // Both anchors are taken on 1 June, so every June payment comes after them.
        val anchors = listOf(
            BalanceAnchorEntity("a1", "HDFC Savings", 20_000_00, at(6, 1, 0)),
            BalanceAnchorEntity("a2", "SBI", 5_000_00, at(6, 1, 0)),
        )
        // "me@okbank" is the user's own VPA, which makes the "self" row a self transfer.
        val profile = UserProfileEntity("me", "Asha", "me@okbank", 1L, showBalance = false)
        // WEEK is listed first on purpose, to show the ring picks MONTH by period and not by
        // position.
        val budgets = listOf(BudgetEntity("WEEK", 100_00, 0), BudgetEntity("MONTH", 5_000_00, 0))

        val s = buildHomeState(txns, anchors, profile, budgets, now)

        // Self transfer, discarded row, credit and May are left out of every strip.
        assertEquals(500_00L to 1, s.dayOut to s.dayPayments)
        assertEquals(1_500_00L to 2, s.weekOut to s.weekPayments)
        assertEquals(3_500_00L to 3, s.monthOut to s.monthPayments)
        // An account's month spend follows the bank label ("HDFC" ~ "HDFC Savings").
        assertEquals(listOf(AccountSpend("HDFC Savings", 2_500_00), AccountSpend("SBI", 1_000_00)), s.moneyOut)
        // The ring is the month budget, not the first one listed.
        val ring = s.budget!!
        // 3_500_00 spent of a 5_000_00 month limit is 70% used and 30% left, so it is not over.
        assertEquals(listOf("MONTH", 3_500_00L, 70, 30, false), listOf(ring.period, ring.spentPaise, ring.pctUsed, ring.pctLeft, ring.over))
        // Recent: five rows, discarded ones dropped.
        assertEquals(listOf("today", "monday", "june2", "may", "self"), s.recent.map { it.id })
        assertEquals(true, s.recent.single { it.id == "self" }.isSelfTransfer)
        assertEquals(false, s.showBalance)
        assertEquals("Asha", s.name)
    }

    @Test
    fun noMonthBudgetNoAnchorsGiveNoRingAndNoBalance() {
        // A MONTH budget with a zero limit gives no ring. No anchors gives no balance, and a null
        // profile leaves showBalance true.
        val s = buildHomeState(listOf(txn("t", 100, now)), emptyList(), null, listOf(BudgetEntity("MONTH", 0, 0)), now)
        assertEquals(null, s.budget)
        assertEquals(null, s.available)
        assertEquals(true, s.showBalance)
    }
}
