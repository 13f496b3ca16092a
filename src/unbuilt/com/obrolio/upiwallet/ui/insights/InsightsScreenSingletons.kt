/*
 * Two button labels and two preview bodies, stored as composable lambdas. Each preview wraps
 * InsightsContent in WalletBackground with a fixed state: sample monthly data, or an empty custom
 * range.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obrolio.upiwallet.domain.insights.InsightsData
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.common.WalletBackground

/**
 * The RowScope receiver matches the content slot of a Material3 button.
 */
private val okButton: @Composable RowScope.() -> Unit = { Text("OK") }

private val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancel") }

// Sample monthly insights on the wallet background.
private val insightsPreview: @Composable () -> Unit = {
    WalletBackground {
        val state = InsightsUiState(
            false,
            SampleInsights,
            period = InsightsPeriod.MONTH
        )
        // Both nullable arguments are null and all three callbacks do nothing, so no range dates
        // are set and no interaction is wired.
        InsightsContent(
            state,
            null,
            null,
            {},
            {},
            {}
        )
    }
}

// Empty custom range starting at 12 Jun (UTC midnight).
private val customPeriodPreview: @Composable () -> Unit = {
    WalletBackground {
        val state = InsightsUiState(
            false,
            InsightsData(emptyList(), 0L, "12 Jun \u2013 18 Jun", 0),
            period = InsightsPeriod.CUSTOM
        )
        InsightsContent(
            state,
            1749686400000L,
            null,
            {},
            {},
            {}
        )
    }
}
