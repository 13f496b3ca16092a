/*
 * Fills the whole screen with the theme background color, paints a 320 dp tall gradient band
 * across the top, then draws the caller's content over both inside the same Box.
 */
package com.obrolio.upiwallet.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.theme.bgColor
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.violet500

/** Soft gradient glow at the top of the screen over the background color. */
@Composable
fun WalletBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bgColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // The gradient goes from magenta at 13% alpha through violet at 5% to transparent, so the
        // glow fades out before the band's bottom edge.
        Box(
            Modifier
                .fillMaxWidth()
                .height(320.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            magenta500.copy(alpha = 0.13f),
                            violet500.copy(alpha = 0.05f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
        // Called after the glow Box, so content draws on top of it; children start at the
        // top-start corner unless they align themselves.
        content()
    }
}
