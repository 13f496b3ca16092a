/*
 * Stores composable lambdas for the capture permission screens: four IconViolet-tinted icons, plus
 * step indicators passing 1, 2 and 4 to CaptureStepDots, each built once when the object
 * initializes.
 */
package com.obrolio.upiwallet.ui.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.IconAccessibility
import com.obrolio.upiwallet.ui.common.IconBattery
import com.obrolio.upiwallet.ui.common.IconLock
import com.obrolio.upiwallet.ui.common.IconSms

internal object PermissionScreensComposables {

    val batteryIcon: @Composable () -> Unit = {
        IconBattery(IconViolet)
    }

    val smsIcon: @Composable () -> Unit = {
        IconSms(IconViolet)
    }

    val accessibilityIcon: @Composable () -> Unit = {
        IconAccessibility(IconViolet)
    }

    /**
     * The only icon given an explicit size; the other three icon calls pass just the tint.
     */
    val lockIcon: @Composable () -> Unit = {
        IconLock(IconViolet, size = 24.dp)
    }

    // Step indicators for the capture permission screens.
    val stepOneDots: @Composable ColumnScope.() -> Unit = {
        CaptureStepDots(1)
    }

    val stepTwoDots: @Composable ColumnScope.() -> Unit = {
        CaptureStepDots(2)
    }

    /**
     * Jumps from 2 to 4; the 3 indicator is OnboardingFlowComposables.permissionDetailStepDots.
     */
    val stepFourDots: @Composable ColumnScope.() -> Unit = {
        CaptureStepDots(4)
    }
}
