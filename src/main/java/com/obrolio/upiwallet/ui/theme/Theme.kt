package com.obrolio.upiwallet.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val walletColors = darkColorScheme(
    primary = violet500,
    onPrimary = textPrimary,
    secondary = magenta500,
    tertiary = amber500,
    background = bgColor,
    onBackground = textPrimary,
    surface = indigo950,
    onSurface = textPrimary,
    onSurfaceVariant = textSecondary,
    error = coral500,
)

private val walletTypography = Typography(
    headlineLarge = TextStyle(fontSize = 32.sp, lineHeight = 38.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 12.sp, lineHeight = 16.sp),
    labelLarge = TextStyle(fontSize = 14.sp, lineHeight = 18.sp, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium),
)

/** App theme: dark aurora colours, wallet shapes and type scale. */
@Composable
fun UpiWalletTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = walletColors,
        typography = walletTypography,
        shapes = walletShapes,
        content = content,
    )
}
