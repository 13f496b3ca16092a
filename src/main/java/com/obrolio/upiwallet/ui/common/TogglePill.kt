/*
 * Draws an animated on/off switch. The caller owns the checked value and receives each flip
 * through onCheckedChange.
 */
package com.obrolio.upiwallet.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.theme.rememberReduceMotion
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.violet500

/** On/off switch: a 50×30 dp pill whose knob slides right and track turns violet when [checked]. */
@Composable
fun TogglePill(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With reduce motion on, both tweens last 0 ms, so the track colour and knob jump straight to
    // their end values; otherwise each takes 180 ms.
    val ms = if (rememberReduceMotion()) 0 else 180
    val track by animateColorAsState(
        if (checked) violet500 else Color.White.copy(alpha = 0.16f),
        tween(ms),
        label = "pillTrack",
    )
    // Knob travel follows from the sizes. The 50×30 dp pill less 3 dp padding per side leaves
    // 44×24 dp, so a 24 dp knob moved 20 dp meets the right edge.
    val knobX by animateDpAsState(if (checked) 20.dp else 0.dp, tween(ms), label = "pillKnob")
    // toggleable sits before the padding, so the whole pill takes the tap, and Role.Switch lets
    // accessibility services announce the on/off state.
    Box(
        modifier = modifier
            .size(width = 50.dp, height = 30.dp)
            .clip(CircleShape)
            .background(track)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(3.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            Modifier
                .offset(x = knobX)
                .size(24.dp)
                .clip(CircleShape)
                .background(textPrimary),
        )
    }
}
