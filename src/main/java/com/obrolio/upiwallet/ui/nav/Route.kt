package com.obrolio.upiwallet.ui.nav

/**
 * Top-level routes of the tab shell.
 */
sealed interface Route {
    /**
     * As data objects, each route has a single instance and prints as its name.
     */
    data object Home : Route
    data object Insights : Route
    data object Review : Route
    data object Settings : Route
}
