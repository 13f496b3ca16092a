/*
 * Holds one drawable piece: a filled path, optional glow and sheen brushes, and an optional rim
 * path with its own colour.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

internal class StairPiece(
    val order: Int,
    val depth: Float,
    val path: Path,
    val fill: Color,
    val glow: Brush?,
    val sheen: Brush?,
    val rim: Path?,
    val rimColor: Color?,
)
