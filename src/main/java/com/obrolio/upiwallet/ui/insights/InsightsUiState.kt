/*
 * Holds everything the insights screen renders: the loading flag, bucketed spend data, map data,
 * category slices and the selected period, which defaults to MONTH. Loading is the initial value
 * used before any data arrives.
 */
package com.obrolio.upiwallet.ui.insights

import com.obrolio.upiwallet.domain.insights.CategorySlice
import com.obrolio.upiwallet.domain.insights.InsightsData
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.MapData

data class InsightsUiState(
    val loading: Boolean = true,
    val data: InsightsData,
    val map: MapData = MapData.Empty,
    val categories: List<CategorySlice> = emptyList(),
    val period: InsightsPeriod = InsightsPeriod.MONTH,
) {
    companion object {
        val Loading = InsightsUiState(
            data = InsightsData(
                emptyList(),
                0,
                "",
                0
            )
        )
    }
}
