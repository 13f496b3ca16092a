/*
 * Orders transactions by their event timestamp, with earlier events first.
 */
package com.obrolio.upiwallet.util

import com.obrolio.upiwallet.data.TransactionEntity

class TransactionTimestampComparator : Comparator<TransactionEntity> {
    override fun compare(a: TransactionEntity, b: TransactionEntity): Int {
        // Equal timestamps return 0, so their relative order depends on the sort being used.
        return compareValues(a.timestampEvent, b.timestampEvent)
    }
}
