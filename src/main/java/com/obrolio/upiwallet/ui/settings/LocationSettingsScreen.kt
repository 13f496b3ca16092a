/*
 * A Compose settings screen where the user opts in to attaching their location to payments. It
 * keeps three local states: the pending choice (enabled), whether fine location is granted
 * (granted), and the user's latest toggle intent (optedIn). Turning the toggle on either sets
 * enabled right away when permission is already held or starts the system permission request,
 * whose callback updates granted and enabled together. Save persists enabled AND granted to the
 * store and navigates back, while leaving by the system back gesture or the top-bar chevron writes
 * nothing.
 */
package com.obrolio.upiwallet.ui.settings

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.common.IconChevronLeft
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.common.TogglePill
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.Permissions

/**
 * Privacy screen for the opt-in spending map: glass top-bar, toggle card, full-width primary CTA.
 *
 * Behaviour:
 *  - If the user turns the toggle on without location access, we ask for fine and coarse
 *    location. Only a granted fine location turns the toggle on; otherwise it stays off.
 *  - The store's `enabled` flag is written only when the user taps Save.
 */
@Composable
fun LocationSettingsScreen(onBack: () -> Unit) {
    // System back calls onBack without touching the store, so an unsaved toggle change is dropped.
    BackHandler { onBack() }
    val store = ServiceLocator.locationSettings
    val ctx = LocalContext.current

    // Seeded once from the persisted flag; remember has no key, so the store is not re-read while
    // the screen stays composed.
    val enabled = remember { mutableStateOf(store.enabled) }
    // Read once when the screen enters composition; after that only the permission callback below
    // changes it.
    val granted = remember { mutableStateOf(Permissions.isLocationGranted(ctx)) }
    // Kept apart from enabled so the screen remembers that the user asked for the feature even
    // when a denied request has forced enabled back to false.
    val optedIn = remember { mutableStateOf(store.enabled) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        // Consider "Enable" granted only if Fine location itself is granted; coarse-only
        // is treated as not granted for this feature — it is too coarse to place a pin.
        val isFineGranted = results[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // Both states take the same result, so a denial also clears enabled. For example, coarse
        // granted and fine denied gives granted = false and enabled = false, so the toggle stays
        // off and the warning below appears because optedIn is still true.
        granted.value = isFineGranted
        enabled.value = isFineGranted
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(onBack = onBack)

        Spacer(Modifier.height(12.dp))
        Text(
            text = "Spending map",
            color = textPrimary,
            style = MaterialTheme.typography.headlineLarge,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Light up a map of where you were when you paid — each payment becomes a glowing pin in your city, built only from your own movements and kept on this phone.",
            color = textSecondary,
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(Modifier.height(24.dp))

        // Toggle card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape = walletShapes.large)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Show where I paid",
                    color = textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "Off until you turn it on",
                    color = textTertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.width(16.dp))
            // Both flags must hold for the toggle to show on. If the stored flag is true but
            // location access is no longer granted, enabled starts true and granted false, so the
            // toggle shows off.
            val checkedState = enabled.value && granted.value
            TogglePill(
                checked = checkedState,
                onCheckedChange = { newValue ->
                    optedIn.value = newValue
                    if (!newValue) {
                        // Turning off clears only the pending choice; granted is left as is, so
                        // turning back on later skips the permission request when access is still
                        // held.
                        enabled.value = false
                        return@TogglePill
                    }
                    if (granted.value) {
                        enabled.value = true
                    } else {
                        // The result arrives asynchronously in the launcher callback. Until then
                        // enabled is unchanged, so the toggle keeps showing off.
                        launcher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    }
                },
            )
        }

        // Shown only after the user has turned the toggle on, or when the stored flag was true,
        // while fine location is missing. It hides again once the user turns the toggle off or
        // permission is granted.
        if (optedIn.value && !granted.value) {
            // The user opted in, but precise location has not been granted yet.
            Spacer(Modifier.height(10.dp))
            Text(
                text = "Precise location is needed — “Approximate” is only good to ~2 km, too coarse to place a pin. Grant Precise location to map your payments.",
                color = warnColor,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 2.dp),
            )
        }

        Spacer(Modifier.height(20.dp))
        Text(
            text = "Your location is read only at the moment you pay, from what your phone already knows — no extra GPS, no battery hit. It's rounded to your neighbourhood (~110 m), stored on this phone, and never uploaded. It shows where YOU were, not the shop. Works going forward — past payments have no location.",
            color = textTertiary,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(start = 2.dp),
        )

        Spacer(Modifier.height(24.dp))
        PrimaryButton(
            text = "Save",
            onClick = {
                store.enabled = enabled.value && granted.value
                onBack()
            },
        )

        Spacer(Modifier.height(28.dp))
    }
}

/**
 * A private top bar whose 40 dp chevron chip calls the same onBack as the system back gesture, so
 * it also leaves without saving.
 */
@Composable
private fun TopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .glassSurface(shape = walletShapes.medium, shadow = false)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            IconChevronLeft(tint = textPrimary, size = 20.dp)
        }
        Spacer(Modifier.width(14.dp))
        Text(
            text = "Spending map",
            color = textPrimary,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
