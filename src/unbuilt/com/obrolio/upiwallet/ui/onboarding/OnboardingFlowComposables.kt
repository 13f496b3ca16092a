/*
 * Stores composable lambdas for onboarding: three iconAccent-tinted icons and one step indicator,
 * each built once when the object initializes and then passed around as ready slot content.
 */
package com.obrolio.upiwallet.ui.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.obrolio.upiwallet.ui.common.IconAccessibility
import com.obrolio.upiwallet.ui.common.IconBattery
import com.obrolio.upiwallet.ui.common.IconSms
import com.obrolio.upiwallet.ui.theme.iconAccent

/**
 * Its step indicator passes 3 to CaptureStepDots, while PermissionScreensComposables holds the
 * indicators for 1, 2 and 4.
 */
internal object OnboardingFlowComposables {

    val smsIcon: @Composable () -> Unit = {
        IconSms(iconAccent)
    }

    val batteryIcon: @Composable () -> Unit = {
        IconBattery(iconAccent)
    }

    val accessibilityIcon: @Composable () -> Unit = {
        IconAccessibility(iconAccent)
    }

    // Step indicator shown on the permission detail screen.
    val permissionDetailStepDots: @Composable ColumnScope.() -> Unit = {
        CaptureStepDots(3)
    }
}
