package com.obrolio.upiwallet.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureWatch

/**
 * Pushes a computed [WidgetSnapshot] to every placed widget instance.
 */
object WidgetUpdater {

    /**
     * Each push refreshes only the sizes listed here; a size left out is never updated.
     */
    private val providers: List<Pair<WidgetSize, Class<out BaseWalletWidget>>> = listOf(
        WidgetSize.SMALL to WalletWidgetSmall::class.java,
        WidgetSize.BIG to WalletWidgetBig::class.java,
        WidgetSize.LARGE to WalletWidgetLarge::class.java,
        WidgetSize.BUDGET to WalletWidgetBudget::class.java,
        WidgetSize.QUOTA to WalletWidgetQuota::class.java
    )

    /** Render [snap] into every placed instance of every size. Safe with zero instances. */
    fun push(context: Context, snap: WidgetSnapshot) {
        val mgr = AppWidgetManager.getInstance(context) ?: return
        RevealRegistry.init(context)
        // Watch state is read once, so every instance in one push shows the same flags.
        val watchPaused = CaptureWatch.isPaused(context)
        // Only a paused watch can count as stuck.
        val watchBroken = watchPaused && CaptureWatch.isStuck(context)
        for ((size, cls) in providers) {
            // A provider with no id array is skipped; the remaining sizes still render.
            val ids = mgr.getAppWidgetIds(ComponentName(context, cls)) ?: continue
            for (id in ids) {
                // Reveal and hide-spend flags are kept per instance id, so each widget is built
                // separately.
                mgr.updateAppWidget(
                    id,
                    WidgetRenderer.build(
                        context, size, id, snap,
                        RevealRegistry.isRevealed(id),
                        RevealRegistry.isSpendHidden(id),
                        watchPaused,
                        watchBroken
                    )
                )
            }
        }
    }

    /** Load fresh data from the repository and push it. */
    suspend fun loadAndPush(context: Context) {
        push(context, WidgetData.load(ServiceLocator.repository))
    }

}
