/*
 * Pure unit tests of the domain rules, with no database or Android runtime. They cover the balance
 * worked out from anchors and later payments, anchor deletion, matching a bank label to an
 * account, and rupee formatting and parsing in paise.
 */
package com.obrolio.upiwallet.domain

import com.obrolio.upiwallet.data.BalanceAnchorEntity
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.data.TxnStatus
import com.obrolio.upiwallet.util.Money
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DomainRulesTest {
    /**
     * Every row is from bank "HDFC" with created and updated times both set to at, so at is the
     * only time that matters.
     */
    private fun txn(id: String, paise: Long, dir: Direction, at: Long, status: TxnStatus = TxnStatus.CONFIRMED, vpa: String? = null) =
        TransactionEntity(id, paise, dir, status, null, vpa, null, "HDFC", null, at, at, "sms", null, false, null, null, null, null, null)

    @Test
    fun availableMovesAnchoredSumByLaterPaymentsOnly() {
        val anchors = listOf(
            BalanceAnchorEntity("a", "HDFC", 100_000, 1_000),
            BalanceAnchorEntity("b", "SBI", 50_000, 1_000),
        )
        val txns = listOf(
            txn("before", 9_999, Direction.DEBIT, 500),
            txn("debit", 20_000, Direction.DEBIT, 2_000),
            txn("credit", 5_000, Direction.CREDIT, 3_000),
            txn("removed", 7_000, Direction.DEBIT, 4_000, TxnStatus.DISCARDED),
            txn("self", 30_000, Direction.DEBIT, 5_000, vpa = "me@okhdfc"),
        )
        // Anchors sum to 150_000 at time 1_000. "before" (time 500) is older than the anchors and
        // is ignored. The debit takes away 20_000 and the credit adds 5_000. The DISCARDED row and
        // the self payment to the own VPA are skipped, which gives 135_000.
        assertEquals(135_000L, BalanceCalculator.available(anchors, txns, setOf("me@okhdfc"), emptySet()))
        // With no anchors there is no baseline, so the result is null rather than a sum of
        // payments.
        assertNull(BalanceCalculator.available(emptyList(), txns, emptySet(), emptySet()))
    }

    @Test
    fun anchorsAfterDeleteKeepsNewestTimeAndRefusesUnknownIds() {
        val anchors = listOf(BalanceAnchorEntity("a", "HDFC", 1, 10), BalanceAnchorEntity("b", "SBI", 2, 20))
        // The anchor that survives takes the newest anchoredAt among all anchors (20 from "b"),
        // not its own 10.
        assertEquals(listOf(BalanceAnchorEntity("a", "HDFC", 1, 20)), BalanceCalculator.anchorsAfterDelete(anchors, "b"))
        assertNull(BalanceCalculator.anchorsAfterDelete(anchors, "zzz"))
    }

    @Test
    fun accountMatchUsesTheBanksOwnWords() {
        assertTrue(AccountMatch.matches("HDFC Bank", "HDFC"))
        // A single shared word ("hdfc") is enough. The case and the extra words in the label do
        // not matter.
        assertTrue(AccountMatch.matches("HDFC Bank", "hdfc savings"))
        assertFalse(AccountMatch.matches("HDFC Bank", "Bank of Baroda"))
        assertFalse(AccountMatch.matches(null, "HDFC"))
    }

    @Test
    fun moneyUsesIndianGroupingAndParsesWhatItShows() {
        // Indian grouping puts three digits last and then pairs: 1_234_567_805 paise becomes
        // ₹1,23,45,678.05. A whole-rupee amount shows no decimals, and a negative amount puts the
        // sign before ₹.
        assertEquals("₹1,23,45,678.05", Money.format(1_234_567_805))
        assertEquals("-₹250", Money.format(-25_000))
        // The ₹ sign and grouping commas are accepted and one decimal digit means tens of paise.
        // Three decimal digits are rejected.
        assertEquals(123_450L, Money.parsePaise("₹1,234.5"))
        assertNull(Money.parsePaise("12.345"))
        assertNull(Money.parsePaise("abc"))
    }
}
