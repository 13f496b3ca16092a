/*
 * Builds the Settings tab as one lazy column of titled glass sections. It reads three live inputs:
 * the profile flow as a ProfileState, capture liveness recomputed by captureLiveness from all
 * stored transactions, and a CaptureHealth snapshot that is refreshed on each resume and after a
 * permission request. Taps call the navigation callbacks passed in, save the show-balance flag,
 * open the system accessibility settings, request the SMS and notification permissions, or start a
 * backup write or restore on the app-wide scope. The small row composables below give the sections
 * their shared look, and GlassField also serves the account and profile screens.
 */
package com.obrolio.upiwallet.ui.settings

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.data.TransactionEntity
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureHealth
import com.obrolio.upiwallet.domain.CaptureLiveness
import com.obrolio.upiwallet.ui.common.IconChevronLeft
import com.obrolio.upiwallet.ui.common.TogglePill
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settings tab: the show-balance switch, links to the balance, profile, budget, map and removed
 * screens, the capture status and backup save / restore.
 */
@Composable
fun SettingsScreen(
    onUpdateBalance: () -> Unit,
    onEditProfile: () -> Unit,
    onOpenLocationSettings: () -> Unit,
    onSetBudget: () -> Unit,
    onViewRemoved: () -> Unit,
) {
    val repo = ServiceLocator.repository
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Same pattern as the profile editor: Loading until the first emission, then Loaded even when
    // no profile row exists.
    val profileState by produceState<ProfileState>(ProfileState.Loading) {
        repo.observeProfile().collect { value = ProfileState.Loaded(it) }
    }
    // Liveness is rebuilt from the stored rows whenever they change.
    val liveness by produceState<CaptureLiveness?>(null) {
        // Each emission recomputes over the full transaction list; the value is null until the
        // first emission, which hides the liveness lines.
        repo.observeTransactions().collect { value = captureLiveness(it) }
    }
    // Permissions can change in system settings, so the snapshot is re-read on every resume.
    val health = remember { mutableStateOf(CaptureHealth.snapshot(ctx)) }
    // Runs on every ON_RESUME; the API requires the block to return onPauseOrDispose, and there is
    // nothing to undo on pause.
    LifecycleResumeEffect(Unit) {
        health.value = CaptureHealth.snapshot(ctx)
        onPauseOrDispose { }
    }

    // The picked file is read off the main thread; only the toast comes back to Main. Backup and
    // restore run in the app scope, so leaving Settings or rotating doesn't cancel them midway.
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) ServiceLocator.appScope.launch(Dispatchers.IO) { restoreBackupAndNotify(ctx.applicationContext, uri) }
    }

    // Bank SMS only arrive once RECEIVE_SMS is granted; the capture reminder and budget alerts
    // need notifications on Android 13 and later.
    val smsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { health.value = CaptureHealth.snapshot(ctx) }
    // On API 33 and up the request is RECEIVE_SMS plus POST_NOTIFICATIONS; on API 32 it is
    // RECEIVE_SMS alone.
    val capturePermissions = listOf(Manifest.permission.RECEIVE_SMS) +
        if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()

    // Read once per composition, so the liveness label's relative time changes only when the
    // screen recomposes.
    val now = System.currentTimeMillis()
    LazyColumn(
        modifier = Modifier.fillMaxSize().systemBarsPadding(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item {
            Text(
                text = "Settings",
                color = textPrimary,
                style = MaterialTheme.typography.headlineLarge,
            )
        }
        item {
            SettingsSection("Balance") {
                // loaded is null while the profile is loading; the pill then shows on, but its
                // change handler does nothing.
                val loaded = profileState as? ProfileState.Loaded
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Show balance on Home",
                        color = textPrimary,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f),
                    )
                    // With no profile row yet, Home shows the balance, so the pill starts on and
                    // the first change creates the row.
                    TogglePill(
                        checked = loaded?.profile?.showBalance ?: true,
                        onCheckedChange = { newVal ->
                            if (loaded != null) scope.launch {
                                // The base passed is the loaded row, or newProfile()'s defaults
                                // with id "me" when Loaded holds no row.
                                saveProfileFlag(repo, loaded.profile ?: newProfile(), newVal)
                            }
                        },
                    )
                }
                SettingsLink("Update balance", "Set what each account holds now", onUpdateBalance)
            }
        }
        item {
            SettingsSection("You") {
                // ifBlank turns "" or "  " into null, so a blank name falls back to "Your name and
                // UPI ids".
                val profile = (profileState as? ProfileState.Loaded)?.profile
                SettingsLink(
                    title = "Edit profile",
                    subtitle = profile?.displayName?.ifBlank { null } ?: "Your name and UPI ids",
                    onClick = onEditProfile,
                )
                SettingsLink("Budgets", "Daily, weekly and monthly limits", onSetBudget)
                SettingsLink("Spending map", "Where you paid, kept on this phone", onOpenLocationSettings)
                SettingsLink("Removed payments", "Payments you took out, with undo", onViewRemoved)
            }
        }
        item {
            SettingsSection("Capture") {
                // Reading health here means a new snapshot, from a resume or a permission result,
                // redraws these lines.
                val h = health.value
                // Opens the system accessibility settings; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work even when the context is not an Activity.
                StatusLine("Payment screen reading", h.a11yEnabled) {
                    ctx.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                // Both permissions are requested together; the result callback ignores the grants
                // and simply takes a new snapshot.
                StatusLine("Bank SMS", h.smsGranted) { smsLauncher.launch(capturePermissions.toTypedArray()) }
                // No onTurnOn is passed, so when off this line reads plain "Off" and is not
                // clickable.
                StatusLine("Battery unrestricted", h.batteryUnrestricted)
                liveness?.let { l ->
                    Text(text = l.label(now), color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                    // The amber line appears only when unmatchedLabel returns non-null.
                    l.unmatchedLabel()?.let {
                        Text(text = it, color = warnColor, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        item {
            SettingsSection("Backup") {
                SettingsLink("Save a backup", "A file in Downloads; earlier backups are kept") {
                    // Writes on Dispatchers.IO with the application context, so the work holds no
                    // reference to the activity that started it.
                    ServiceLocator.appScope.launch(Dispatchers.IO) { writeBackupAndNotify(ctx.applicationContext) }
                }
                SettingsLink("Restore a backup", "Adds what the file holds to this phone") {
                    // The MIME list limits the picker to JSON, plain text and generic binary
                    // files; a cancelled pick gives a null uri, which the launcher callback skips.
                    restoreLauncher.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
                }
            }
        }
    }
}

/** A titled glass card grouping related settings rows. */
@Composable
fun SettingsSection(title: String, content: @Composable () -> Unit) {
    // The title sits above the glass card, outside it; the content rows inside the card are spaced
    // 12dp apart.
    Column(Modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = textTertiary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape = walletShapes.large)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) { content() }
    }
}

/**
 * Capture liveness from the stored rows: the newest screen-captured row, and the bank debits
 * recorded from SMS alone since then.
 */
internal fun captureLiveness(txns: List<TransactionEntity>): CaptureLiveness {
    // "a11y" and "a11y+sms" rows were both seen on screen.
    val lastQualifiedAt = txns.filter { it.source.startsWith("a11y") }
        .maxOfOrNull { it.timestampCaptured } ?: 0L
    // Example: an a11y row captured at 1,000 and SMS debits at 900, 1,200 and 1,500 give
    // lastQualifiedAt 1,000, two unmatched and lastUnmatchedAt 1,500. With no a11y rows the cutoff
    // is 0, so every SMS debit counts; only a source of exactly "sms" qualifies, so "a11y+sms"
    // rows never do.
    val unmatched = txns.filter {
        it.source == "sms" && it.direction == Direction.DEBIT && it.timestampCaptured > lastQualifiedAt
    }
    // With nothing unmatched, lastUnmatchedAt is 0.
    return CaptureLiveness(
        lastQualifiedAt = lastQualifiedAt,
        unmatchedBankDebits = unmatched.size,
        lastUnmatchedAt = unmatched.maxOfOrNull { it.timestampCaptured } ?: 0L,
    )
}

/** A tappable settings row: title over a short tertiary line. */
@Composable
private fun SettingsLink(title: String, subtitle: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 2dp padding is inside the tap area; Role.Button lets
    // accessibility services announce the row as a button.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 2.dp),
    ) {
        Text(text = title, color = textPrimary, style = MaterialTheme.typography.bodyLarge)
        Text(text = subtitle, color = textTertiary, style = MaterialTheme.typography.bodySmall)
    }
}

/** One capture permission: a green or amber dot, its name and On / Off; while off, [onTurnOn] asks for it. */
@Composable
private fun StatusLine(name: String, on: Boolean, onTurnOn: (() -> Unit)? = null) {
    // turnOn is null when the permission is on or no action was given. The three texts: on gives
    // "On", off with an action gives "Off · Turn on", and off without one gives "Off".
    val turnOn = onTurnOn?.takeIf { !on }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = if (turnOn != null) Modifier.clickable(role = Role.Button, onClick = turnOn) else Modifier,
    ) {
        // An 8dp dot, green when on and amber when off.
        Box(
            Modifier
                .size(8.dp)
                .background(if (on) okColor else warnColor, CircleShape),
        )
        Spacer(Modifier.width(10.dp))
        Text(text = name, color = textSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(
            text = if (on) "On" else if (turnOn != null) "Off · Turn on" else "Off",
            color = if (on) okColor else warnColor,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** A single-line glass text field; [placeholder] shows while it is empty. */
@Composable
internal fun GlassField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The caller's modifier goes first, then full width, the glass surface and the inner padding,
    // so the 14dp padding sits inside the glass.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = textPrimary),
        cursorBrush = SolidColor(violet500),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.medium, shadow = false)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        decorationBox = { inner ->
            Box {
                // The placeholder is drawn under the inner field and only while value is empty, so
                // it disappears on the first typed character.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = textTertiary, style = MaterialTheme.typography.bodyLarge)
                }
                inner()
            }
        },
    )
}
