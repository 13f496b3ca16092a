/*
 * Unregisters the receiver when the DisposableEffect is disposed, and runCatching swallows the
 * exception thrown if the receiver is not registered.
 */
package com.obrolio.upiwallet.ui.home

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverUnregisterResult(
    private val context: Context,
    private val receiver: HeroBalanceReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { context.unregisterReceiver(receiver) }
    }
}
