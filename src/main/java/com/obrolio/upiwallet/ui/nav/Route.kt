/*
 * A sealed set of four singleton routes, and topLevelRoutes lists all four in their declared
 * order.
 */
package com.obrolio.upiwallet.ui.nav

/**
 * Top-level routes of the tab shell.
 */
sealed interface Route {
    data object Home : Route
    data object Insights : Route
    data object Review : Route
    data object Settings : Route
}

val topLevelRoutes: List<Route> = listOf(Route.Home, Route.Insights, Route.Review, Route.Settings)
