/*
 * Edits the stored user profile's display name and its list of own UPI ids. The profile flow is
 * collected through produceState into a Loading or Loaded ProfileState. A LaunchedEffect copies
 * the first Loaded value into the two text fields and sets filled, which also enables Save. On
 * save, the typed ids are joined into one comma-separated string and written onto a copy of the
 * loaded profile, or onto a fresh one from newProfile when no profile exists. The result is
 * upserted, and then the screen goes back.
 */
package com.obrolio.upiwallet.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.ScreenTopBar
import com.obrolio.upiwallet.data.UserProfileEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import kotlinx.coroutines.launch

/**
 * The user's name and own UPI ids. Payments to either count as moving money between the user's
 * own accounts, not as spending.
 */
@Composable
fun EditProfileScreen(onBack: () -> Unit) {
    BackHandler { onBack() }
    val repo = ServiceLocator.repository
    val scope = rememberCoroutineScope()
    // Any emission moves the state to Loaded, even a null profile, so Loaded(null) means the load
    // finished and no row exists.
    val profileState by produceState<ProfileState>(ProfileState.Loading) {
        repo.observeProfile().collect { value = ProfileState.Loaded(it) }
    }
    val name = remember { mutableStateOf("") }
    val upiIds = remember { mutableStateOf("") }
    // Filled once, from the first load; later emissions don't overwrite what is being typed.
    val filled = remember { mutableStateOf(false) }
    // Keyed on profileState, this effect reruns on every new emission; the filled check makes
    // every run after the first return early.
    LaunchedEffect(profileState) {
        val loaded = profileState as? ProfileState.Loaded ?: return@LaunchedEffect
        if (filled.value) return@LaunchedEffect
        // With no profile row, both fields start empty.
        name.value = loaded.profile?.displayName.orEmpty()
        upiIds.value = loaded.profile?.ownVpasCsv.orEmpty()
        filled.value = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        ScreenTopBar(title = "Edit profile", onBack = onBack)
        Text(
            text = "Payments to your own name or UPI ids are moves between your accounts, so they don't count as spending.",
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        GlassField(value = name.value, onValueChange = { name.value = it }, placeholder = "Your name")
        Spacer(Modifier.height(12.dp))
        GlassField(
            value = upiIds.value,
            onValueChange = { upiIds.value = it },
            placeholder = "Your UPI ids, comma separated",
            keyboardType = KeyboardType.Email,
        )
        Spacer(Modifier.height(8.dp))
        Text(text = "e.g. name@okbank, 98xxxxxx10@upi", color = textTertiary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(24.dp))
        // Save stays off until the first load has filled the fields, so it never writes blanks
        // over a profile that has not arrived yet.
        PrimaryButton(
            text = "Save",
            enabled = filled.value,
            onClick = {
                val base = (profileState as? ProfileState.Loaded)?.profile ?: newProfile()
                // One clean csv: split on commas or spaces, blanks dropped.
                val csv = upiIds.value.split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }.joinToString(",")
                scope.launch {
                    // For "a@ok, b@ok" the split gives a@ok, an empty piece and b@ok; the empty
                    // piece is dropped and csv becomes "a@ok,b@ok". copy keeps every other field
                    // of the base row.
                    repo.upsertProfile(base.copy(displayName = name.value.trim(), ownVpasCsv = csv))
                    // onBack waits for the upsert to return.
                    onBack()
                }
            },
        )
        Spacer(Modifier.height(28.dp))
    }
}

/** The profile row written when none exists yet; Home shows the balance by default. */
internal fun newProfile() = UserProfileEntity(
    id = "me",
    displayName = "",
    ownVpasCsv = "",
    onboardedAt = null,
    showBalance = true,
)
