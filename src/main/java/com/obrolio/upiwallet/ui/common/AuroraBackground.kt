package com.obrolio.upiwallet.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.obrolio.upiwallet.ui.theme.amber500
import com.obrolio.upiwallet.ui.theme.coral500
import com.obrolio.upiwallet.ui.theme.indigo1000
import com.obrolio.upiwallet.ui.theme.indigo800
import com.obrolio.upiwallet.ui.theme.indigo950
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.violet500

/**
 * Aurora/mesh background. Draws a layered set of soft radial blobs
 * (magenta, amber, violet, coral) over a deep-indigo gradient.
 */
@Composable
fun AuroraGlassBackground(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height

        // Base plane — deep indigo radial gradient from the top centre.
        drawRect(
            brush = Brush.radialGradient(
                0.0f to indigo800,
                0.6f to indigo950,
                1.0f to indigo1000,
                center = Offset(w * 0.5f, 0f),
                radius = maxOf(w, h),
            ),
        )

        // Soft aurora blobs — drawn with radial falloff so they blend rather
        // than look like shapes.
        fun blob(color: Color, alpha: Float, center: Offset, radius: Float) {
            // Each blob fills the whole canvas; past the radius the clamped gradient stays
            // transparent, so only the disc around the centre shows.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(color.copy(alpha = alpha), Color.Transparent),
                    center = center,
                    radius = radius,
                ),
            )
        }

        // Later blobs paint over earlier ones. Centres are fractions of the canvas and radii scale
        // with width only: 1080 px wide gives magenta about 670 px.
        blob(magenta500, 0.50f, Offset(w * 1.00f, h * 0.02f), w * 0.62f)  // top-right hot magenta
        blob(violet500,  0.42f, Offset(w * 0.00f, h * 0.40f), w * 0.55f)  // mid-left violet
        blob(amber500,   0.28f, Offset(w * 1.00f, h * 0.78f), w * 0.52f)  // bottom-right amber
        blob(coral500,   0.26f, Offset(w * 0.15f, h * 1.00f), w * 0.52f)  // bottom coral
    }
}
