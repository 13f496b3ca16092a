package com.obrolio.upiwallet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The single profile row: the user's name and own UPI ids. */
@Entity(tableName = "user_profile")
data class UserProfileEntity(
    @PrimaryKey val id: String,
    val displayName: String,
    val ownVpasCsv: String,
    val onboardedAt: Long?,
    val showBalance: Boolean,
) {
    /** Own UPI ids, lower-cased and trimmed. */
    fun ownVpaSet(): Set<String> =
        ownVpasCsv.split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()

    /** Own names (from displayName), lower-cased and trimmed. */
    fun ownNameSet(): Set<String> =
        displayName.trim().lowercase().let { if (it.isEmpty()) emptySet() else setOf(it) }
}
