/*
 * Room access to merchant_rules, where upsert overwrites any row with the same primary key and all
 * returns every row unfiltered.
 */
package com.obrolio.upiwallet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MerchantRuleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(rule: MerchantRuleEntity)
    @Query("SELECT * FROM merchant_rules") suspend fun all(): List<MerchantRuleEntity>
}
