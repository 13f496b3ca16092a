/*
 * Writes the given place into the shared selected-place state.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.runtime.MutableState

import com.obrolio.upiwallet.domain.insights.PlaceSheet

internal fun selectPlace(selectedPlace: MutableState<PlaceSheet?>, place: PlaceSheet) {
    selectedPlace.value = place
}
