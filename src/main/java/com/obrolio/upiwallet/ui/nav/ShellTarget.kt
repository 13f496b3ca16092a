package com.obrolio.upiwallet.ui.nav

/**
 * Where the shell should land: a route, optionally with an overlay or a detail id.
 */
private data class ShellTarget(
    val detailId: String?,
    val overlay: Overlay?,
    val route: Route,
)
