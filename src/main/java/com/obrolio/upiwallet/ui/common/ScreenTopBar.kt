/*
 * Draws the header row of the slide screens: a tappable glass back button followed by the screen
 * title, with the back action supplied by the caller.
 */
package com.obrolio.upiwallet.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.walletShapes

/** Top bar of the slide screens: a glass back chevron and the [title]. */
@Composable
fun ScreenTopBar(title: String, onBack: () -> Unit) {
    // Items share one vertical centre, so the title lines up with the middle of the 40 dp button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this 40 dp square takes taps; the title beside it does not respond. The 20 dp
        // chevron centred inside leaves 10 dp on each side.
        Box(
            modifier = Modifier
                .size(40.dp)
                .glassSurface(shape = walletShapes.medium, shadow = false)
                .clickable(role = Role.Button, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            IconChevronLeft(tint = textPrimary, size = 20.dp)
        }
        Spacer(Modifier.width(14.dp))
        Text(text = title, color = textPrimary, style = MaterialTheme.typography.titleLarge)
    }
}
