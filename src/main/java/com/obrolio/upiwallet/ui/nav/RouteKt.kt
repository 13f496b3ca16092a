@file:JvmName("RouteKt")

package com.obrolio.upiwallet.ui.nav

/**
 * Nothing checks this list against Route's subtypes, so add any new route here too.
 */
val topLevelRoutes: List<Route> = listOf(Route.Home, Route.Insights, Route.Review, Route.Settings)
