package com.obrolio.upiwallet.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

// Any received broadcast clears the pending face state and hides the face.
internal class HeroBalanceReceiver(
    private val pendingFace: MutableState<Boolean?>,
    private val face: MutableState<Boolean>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // null is the cleared value, distinct from a pending false.
        pendingFace.value = null
        face.value = false
    }
}
