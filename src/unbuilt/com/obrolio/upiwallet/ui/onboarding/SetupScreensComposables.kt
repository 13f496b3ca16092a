/*
 * Stores composable lambdas for setup screens: two white 22.dp icons and three indicators with a
 * ColumnScope receiver, so they can only be invoked inside a Column-like scope, each passing a
 * number, 4 and a label to StepDots.
 */
package com.obrolio.upiwallet.ui.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.IconInsights
import com.obrolio.upiwallet.ui.common.IconWallet
import com.obrolio.upiwallet.ui.common.StepDots

internal object SetupScreensComposables {

    val walletIcon: @Composable () -> Unit = {
        IconWallet(Color.White, size = 22.dp)
    }

    val insightsIcon: @Composable () -> Unit = {
        IconInsights(Color.White, size = 22.dp)
    }

    // Step indicators for the four setup steps.
    val balanceStepDots: @Composable ColumnScope.() -> Unit = {
        StepDots(2, 4, "Balance")
    }

    /**
     * Passes 1 though it is declared second; the numbers run preview 1, balance 2, profile 3.
     */
    val previewStepDots: @Composable ColumnScope.() -> Unit = {
        StepDots(1, 4, "What you'll see")
    }

    val profileStepDots: @Composable ColumnScope.() -> Unit = {
        StepDots(3, 4, "You")
    }
}
