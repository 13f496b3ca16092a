package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A balance the user stated for one account at [anchoredAt]. */
@Entity(tableName = "balance_anchors")
data class BalanceAnchorEntity(
    @PrimaryKey val id: String,
    val accountLabel: String,
    val baselinePaise: Long,
    val anchoredAt: Long,
)
