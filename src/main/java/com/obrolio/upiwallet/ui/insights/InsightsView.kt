/*
 * Enumerates three insights displays: chart, categories and map.
 */
package com.obrolio.upiwallet.ui.insights

enum class InsightsView { CHART, CATEGORIES, MAP }
