/*
 * Models profile loading: Loading until fetched, then Loaded, whose profile may be null.
 */
package com.obrolio.upiwallet.ui.settings

import com.obrolio.upiwallet.data.UserProfileEntity

internal sealed interface ProfileState {
    data object Loading : ProfileState
    data class Loaded(val profile: UserProfileEntity?) : ProfileState
}
