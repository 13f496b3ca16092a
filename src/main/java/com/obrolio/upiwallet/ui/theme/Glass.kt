package com.obrolio.upiwallet.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/** The shell's HazeState; null outside AppShell, where glass falls back to a plain tint. */
val LocalHazeState = staticCompositionLocalOf<HazeState?> { null }

/** Blur style for glass surfaces: a light indigo tint over a 24 dp blur. */
private val glassStyle = HazeStyle(
    backgroundColor = indigo950,
    tint = HazeTint(indigo950.copy(alpha = 0.35f)),
    blurRadius = 24.dp,
    noiseFactor = 0.05f,
)

/**
 * Frosted glass: an optional soft shadow, the haze blur of the aurora (when a HazeState is
 * provided), a translucent white fill and a thin light border, all clipped to [shape].
 */
fun Modifier.glassSurface(shape: Shape, shadow: Boolean = true): Modifier = composed {
    val haze = LocalHazeState.current
    var m = this
    if (shadow) {
        m = m.shadow(
            elevation = 12.dp,
            shape = shape,
            clip = false,
            ambientColor = indigo1000.copy(alpha = 0.4f),
            spotColor = indigo1000.copy(alpha = 0.5f),
        )
    }
    m = m.clip(shape)
    if (haze != null) m = m.hazeEffect(state = haze, style = glassStyle)
    m.background(Color.White.copy(alpha = 0.07f), shape)
        .border(
            width = 1.dp,
            brush = Brush.verticalGradient(
                listOf(Color.White.copy(alpha = 0.22f), Color.White.copy(alpha = 0.06f)),
            ),
            shape = shape,
        )
}
