package com.obrolio.upiwallet.ui.theme

import androidx.compose.ui.graphics.Color

/** Aurora palette: accent hues for the background blobs and highlights. */
val amber500 = Color(0xFFFFB547)
val coral500 = Color(0xFFFF6B6B)
val magenta500 = Color(0xFFE040A0)
val violet500 = Color(0xFF7C5CFF)

/** Deep indigo planes behind everything. */
val indigo800 = Color(0xFF2A2170)
val indigo950 = Color(0xFF141033)
val indigo1000 = Color(0xFF0A0820)

/** Screen background under the aurora glow. */
val bgColor = Color(0xFF0E0B26)

/** Text on the dark aurora: primary, secondary and tertiary emphasis. */
val textPrimary = Color(0xFFF5F3FF)
val textSecondary = Color(0xFFC9C3E6)
val textTertiary = Color(0xFF8F88B3)

/** Warnings and over-budget amounts. */
val warnColor = Color(0xFFFFA24C)

/** Money in (credits) and healthy states. */
val okColor = Color(0xFF4ADE9A)
