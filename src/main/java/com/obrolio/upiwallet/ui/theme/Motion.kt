package com.obrolio.upiwallet.ui.theme

import android.provider.Settings
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Shared motion curves. */
object Motion {
    /** Standard ease for enter/leave drifts. */
    val easingStandard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
}

/** True when the system animator duration scale is 0 (animations turned off). */
@Composable
fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    return remember(context) {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
}
