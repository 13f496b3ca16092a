/*
 * Supplies fixed Compose content for the settings list: a headline "Settings" title and a
 * "Support" section. The two values typed with a LazyItemScope receiver fit as lazy-list item
 * content, and the support item passes the plain content lambda to SettingsSection along with its
 * heading. That content stacks the donate button, a 12 dp gap, a secondary-colour note, a 14 dp
 * gap and a smaller tertiary-colour note, with both notes inset 2 dp.
 */
package com.obrolio.upiwallet.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrolio.upiwallet.ui.donate.DonateButton
import com.obrolio.upiwallet.ui.theme.TextPrimary
import com.obrolio.upiwallet.ui.theme.TextSecondary
import com.obrolio.upiwallet.ui.theme.TextTertiary

/**
 * Object properties are set up once, so every composition reuses these same lambda instances
 * instead of creating new ones.
 */
internal object `ComposableSingletons$SettingsScreenKt` {
    // Screen title item
    val `lambda$_2117150446`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Settings",
            color = TextPrimary,
            style = MaterialTheme.typography.headlineLarge
        )
    }

    // Content of the "Support" section
    val `lambda$387481630`: @Composable () -> Unit = {
        DonateButton()

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = "This app is free and stays on your phone. If it saved you some taps, a small tip helps keep it going.",
            modifier = Modifier.padding(start = 2.dp),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(14.dp))

        Text(
            text = "Optional. Tapping opens a secure donate page in your browser — the app itself never handles money.",
            modifier = Modifier.padding(start = 2.dp),
            color = TextTertiary,
            style = MaterialTheme.typography.bodySmall
        )
    }

    // "Support" section item
    val `lambda$1733457300`: @Composable LazyItemScope.() -> Unit = {
        SettingsSection("Support", `lambda$387481630`)
    }
}
