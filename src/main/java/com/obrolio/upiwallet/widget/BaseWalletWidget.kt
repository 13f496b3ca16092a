package com.obrolio.upiwallet.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrolio.upiwallet.di.ServiceLocator
import kotlinx.coroutines.launch

/**
 * Shared provider of the five sizes: every update and every click on the eye pill, the spend eye
 * or refresh reloads the data and pushes all placed instances again.
 */
abstract class BaseWalletWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        pushAsync(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        RevealRegistry.init(context)
        when (intent.action) {
            ACTION_REVEAL -> RevealRegistry.toggleRevealed(id)
            ACTION_HIDE_SPEND -> RevealRegistry.toggleSpendHidden(id)
            ACTION_REFRESH -> Unit
            else -> return
        }
        pushAsync(context)
    }

    /** Loads off the main thread; the broadcast stays alive until the push is done. */
    private fun pushAsync(context: Context) {
        val app = context.applicationContext
        // Null when the receiver is called directly rather than by a delivered broadcast.
        val pending: BroadcastReceiver.PendingResult? = goAsync()
        ServiceLocator.appScope.launch {
            try {
                WidgetUpdater.loadAndPush(app)
            } finally {
                pending?.finish()
            }
        }
    }

    companion object {
        const val ACTION_REVEAL = "com.obrolio.upiwallet.widget.REVEAL"
        const val ACTION_HIDE_SPEND = "com.obrolio.upiwallet.widget.HIDE_SPEND"
        const val ACTION_REFRESH = "com.obrolio.upiwallet.widget.REFRESH"
    }
}
