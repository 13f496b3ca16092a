/*
 * Draws the app's main full-width action as a 54 dp gradient pill and forwards taps to onClick.
 */
package com.obrolio.upiwallet.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes

/** Full-width call to action: a violet-to-magenta pill; dimmed and inert when not [enabled]. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The caller's modifier comes first, so its spacing wraps the button. Clipping before the
    // gradient gives the fill its pill shape. A disabled button draws at 45% opacity, and
    // clickable(enabled = false) ignores its taps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(walletShapes.extraLarge)
            .background(Brush.horizontalGradient(listOf(violet500, magenta500)))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The outer alpha also dims this label, so a disabled button fades as a whole.
        Text(text = text, color = textPrimary, style = MaterialTheme.typography.titleMedium)
    }
}
