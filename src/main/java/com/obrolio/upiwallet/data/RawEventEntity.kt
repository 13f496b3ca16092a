package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** The captured text behind a transaction (an SMS body or a screen's text). */
@Entity(tableName = "raw_events", indices = [Index(value = ["txnId"])])
data class RawEventEntity(
    @PrimaryKey val id: String,
    val txnId: String?,
    val source: String,
    val packageName: String?,
    val eventType: String?,
    val payload: String,
    val capturedAt: Long,
)
