package com.obrolio.upiwallet.ui.nav

/** The overlays, shown as a full-screen layer over the tab shell. */
enum class Overlay { UPDATE_BALANCE, ADD_ACCOUNT, EDIT_PROFILE, ADD_TXN, LOCATION_SETTINGS, ALL_TXNS, BUDGETS, REMOVED }
