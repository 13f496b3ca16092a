/*
 * A row of merchant_rules keyed by matchKey, so each key maps to one category at a time.
 */
package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "merchant_rules")
data class MerchantRuleEntity(
    @PrimaryKey val matchKey: String,
    val category: String,
    val source: String,
    val updatedAt: Long,
)
