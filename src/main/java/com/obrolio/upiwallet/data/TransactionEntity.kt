/*
 * Defines one row of the transactions table, holding the amount in paise along with status, payee,
 * bank, capture-time, category and rounded location fields.
 */
package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One payment, in paise, from whichever capture recorded it. */
@Entity(
    tableName = "transactions",
    indices = [
        Index(value = ["rrn", "direction"], unique = true),
        Index(value = ["timestampEvent"]),
        Index(value = ["direction", "timestampEvent"]),
    ],
)
/**
 * SQLite treats NULLs as distinct in a unique index, so any number of rows may share a direction
 * while their rrn is null.
 */
data class TransactionEntity(
    @PrimaryKey val id: String,
    val amountPaise: Long,
    val direction: Direction,
    val status: TxnStatus,
    val payeeName: String?,
    val payeeVpa: String?,
    val payerAccountLast4: String?,
    val bankLabel: String?,
    val rrn: String?,
    val timestampEvent: Long,
    val timestampCaptured: Long,
    val source: String,
    val episodeId: String?,
    val needsReview: Boolean,
    val category: String?,
    val categoryConfidence: Float?,
    val categorySource: String?,
    val latRounded: Double?,
    val lngRounded: Double?,
)
