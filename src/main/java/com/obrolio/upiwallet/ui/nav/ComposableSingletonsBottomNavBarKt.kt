package com.obrolio.upiwallet.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.obrolio.upiwallet.ui.common.IconHome
import com.obrolio.upiwallet.ui.common.IconInsights
import com.obrolio.upiwallet.ui.common.IconReview
import com.obrolio.upiwallet.ui.common.IconSettings

// Hoisted bottom-nav icon slots as stable lambdas.
internal object ComposableSingletonsBottomNavBarKt {
    /**
     * Each lambda is built once, when the object initialises. Every recomposition then passes the
     * same instance, and the tint colour is its only input.
     */
    internal val lambda749535468: @Composable (Color) -> Unit = { IconHome(it) }
    internal val lambda1461970325: @Composable (Color) -> Unit = { IconInsights(it) }
    internal val lambda1327387636: @Composable (Color) -> Unit = { IconReview(it) }
    internal val lambda1192804947: @Composable (Color) -> Unit = { IconSettings(it) }
}
