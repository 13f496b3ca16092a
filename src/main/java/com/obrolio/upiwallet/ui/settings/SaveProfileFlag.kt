package com.obrolio.upiwallet.ui.settings

import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.data.UserProfileEntity

/**
 * Upserts the whole row, so a stale profile would also write back its older fields.
 */
internal suspend fun saveProfileFlag(
    repo: TransactionRepository,
    profile: UserProfileEntity,
    showBalance: Boolean,
) {
    // Only the flag changes; every other profile field is carried over by copy().
    repo.upsertProfile(profile.copy(showBalance = showBalance))
}
