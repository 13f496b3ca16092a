/*
 * Renders the Home tab from one HomeUiState that HomeViewModel exposes as a flow, collected here
 * only while the screen's lifecycle is at least started. HomeScreen lays out the page top to
 * bottom and hands each section the slice of state it draws; every tap leaves through the
 * callbacks and no section changes the model itself. HeroCard keeps its own flip state in two
 * remembered values that the card's click handler, the animation's finish listener and a
 * screen-off receiver all read and write. Tilt readings flow from TiltSensorEffect into a shared
 * DeviceTiltState, which the card's graphics layers and Canvas read on each frame. TxnRow and
 * RecentSkeleton are public so other transaction lists can reuse them.
 */
package com.obrolio.upiwallet.ui.home

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrolio.upiwallet.data.Direction
import com.obrolio.upiwallet.domain.budget.BudgetStatus
import com.obrolio.upiwallet.ui.common.IconArrowIn
import com.obrolio.upiwallet.ui.common.IconBusiness
import com.obrolio.upiwallet.ui.common.IconFlip
import com.obrolio.upiwallet.ui.common.IconPerson
import com.obrolio.upiwallet.ui.common.IconPlus
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.rememberReduceMotion
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.ui.theme.warnColor
import com.obrolio.upiwallet.util.Money

/**
 * Home tab: hero balance card, accounts, today/week/month strips, the month budget ring and the
 * five most recent payments. Every tap is handed to the shell through the callbacks.
 */
@Composable
fun HomeScreen(
    onRowTap: (String) -> Unit,
    onAddMoney: () -> Unit,
    onTodayTap: () -> Unit,
    onThisWeekTap: () -> Unit,
    onThisMonthTap: () -> Unit,
    onSeeAll: () -> Unit,
    onAddBudget: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // and configuration changes reuse one model; the factory is only consulted the first time.
    val model: HomeViewModel = viewModel(factory = HomeViewModel.Factory)
    // The by-delegate makes every read of state a snapshot read, so any section that reads it
    // recomposes when the model emits a new HomeUiState.
    val state by model.state.collectAsStateWithLifecycle()
    // Only the Recent list looks at loading; the other sections draw the placeholder's zeros,
    // empty lists and null balance until real data arrives.
    val loading = state.loading

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(16.dp))
        // A blank name, including the placeholder's empty string, falls back to a plain greeting
        // with no comma.
        Text(
            text = if (state.name.isBlank()) "Hello" else "Hello, ${state.name}",
            color = textPrimary,
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(16.dp))
        HeroCard(state, onAddMoney)

        // The title and the accounts card are both skipped when no account exists, so no empty
        // card or orphan heading appears.
        if (state.money.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            SectionTitle("Accounts")
            Accounts(state)
        }

        Spacer(Modifier.height(20.dp))
        // Each strip takes weight 1f, so the three split the row's width equally after the two 10
        // dp gaps.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SpendStrip("Today", state.dayOut, state.dayPayments, onTodayTap, Modifier.weight(1f))
            SpendStrip("This week", state.weekOut, state.weekPayments, onThisWeekTap, Modifier.weight(1f))
            SpendStrip("This month", state.monthOut, state.monthPayments, onThisMonthTap, Modifier.weight(1f))
        }

        Spacer(Modifier.height(20.dp))
        // Copied to a local val because a property read through the delegated state cannot be
        // smart-cast; the null check then types budget as non-null for BudgetRing.
        val budget = state.budget
        if (budget != null) BudgetRing(budget, onAddBudget) else AddBudget(onAddBudget)

        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Recent",
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
            // Clipping before clickable bounds the ripple to the small shape, and the padding
            // after clickable lies inside the touch target, enlarging it.
            Text(
                text = "See all",
                color = textSecondary,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(walletShapes.small)
                    .clickable(onClick = onSeeAll)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        // loading is tested first, so while the placeholder's recent list is empty the skeleton
        // shows instead of the no-payments message.
        when {
            loading -> RecentSkeleton()
            state.recent.isEmpty() -> Text(
                text = "No payments yet. New UPI payments show up here.",
                color = textTertiary,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each row forwards only its id to onRowTap; rows are emitted in list order with
                // no key.
                state.recent.forEach { row -> TxnRow(row, onClick = { onRowTap(row.id) }) }
            }
        }
        // Room for the bottom bar drawn over the page.
        Spacer(Modifier.height(120.dp))
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = textSecondary,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}

/**
 * The hero card. Without a balance it asks for one; with showBalance off it hides the amount;
 * otherwise it tilts with the phone and flips on tap to reveal the balance. Screen-off flips it
 * back through HeroBalanceReceiver.
 */
@Composable
private fun HeroCard(state: HomeUiState, onAddMoney: () -> Unit) {
    // Read into a local val so that after the early return the compiler knows it is non-null where
    // Money.format(available) needs it.
    val available = state.available
    val shape = walletShapes.extraLarge
    // This flat card returns early, so none of the tilt, sensor, receiver or flip state below is
    // created while the balance is missing or hidden, and the effects are disposed if the card
    // switches into this state.
    if (available == null || !state.showBalance) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape)
                .padding(20.dp),
        ) {
            Text("Available balance", color = textSecondary, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(10.dp))
            if (available == null) {
                Text(
                    text = "Add your bank balance once; payments keep it up to date.",
                    color = textTertiary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(14.dp))
                PrimaryButton(text = "Set your balance", onClick = onAddMoney)
            } else {
                Text("Balance hidden", color = textTertiary, style = MaterialTheme.typography.titleMedium)
            }
        }
        return
    }

    val context = LocalContext.current
    val reduceMotion = rememberReduceMotion()
    // The remembered tilt state is created once per composition of the card and survives
    // recomposition; the config is fixed at its defaults.
    val config = TiltConfig.Default
    val tilt = remember { DeviceTiltState() }
    // face: true while the balance side shows. pendingFace: the side a running flip heads to.
    val face = remember { mutableStateOf(false) }
    // null means no flip is running; a non-null value is the side the current animation is heading
    // to, and the finish listener commits it to face.
    val pendingFace = remember { mutableStateOf<Boolean?>(null) }

    // Composed only while motion is allowed; if reduceMotion turns on later, the effect leaves
    // composition and its onDispose unregisters the listener and resets tilt.
    if (!reduceMotion) TiltSensorEffect(context, tilt, config)
    // Keyed on context, so the receiver is registered once per context; the effect must end in a
    // DisposableEffectResult, here the one ReceiverUnregisterResult builds from the same context
    // and receiver.
    DisposableEffect(context) {
        val receiver = HeroBalanceReceiver(pendingFace, face)
        // ContextCompat needs an explicit export flag; NOT_EXPORTED keeps other apps from sending
        // to this receiver, while the system's screen-off broadcast still reaches it.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(Intent.ACTION_SCREEN_OFF),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        ReceiverUnregisterResult(context, receiver)
    }

    // A running flip's destination wins over the settled face, and a tap toggles against it, so
    // tapping mid-flip reverses the flip: face false, tap sets pending true and heads to 180; a
    // second tap sets pending false and heads back to 0; on finish face stays false and pending
    // clears.
    val target = pendingFace.value ?: face.value
    // With reduced motion the tween lasts 0 ms, so the card jumps straight to its end angle and
    // the finish listener still commits the side.
    val flip by animateFloatAsState(
        targetValue = if (target) 180f else 0f,
        animationSpec = tween(if (reduceMotion) 0 else 420),
        label = "heroFlip",
        finishedListener = {
            pendingFace.value?.let { face.value = it }
            pendingFace.value = null
        },
    )
    // The content swaps when the card passes edge-on at 90°, where neither face is visible, so the
    // change of text is not seen.
    val showBack = flip > 90f

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(170.dp)
            .graphicsLayer {
                // Pitch tilts the card about its horizontal axis; the flip adds to roll on the
                // vertical axis, so the card keeps tilting while it turns over.
                rotationX = tilt.pitchDeg
                rotationY = tilt.rollDeg + flip
                // cameraDistance is in pixels, so the dp setting is scaled by density; for example
                // 12 dp at density 3 gives 36.
                cameraDistance = config.cameraDistanceDp * density
            }
            .glassSurface(shape)
            .clickable { pendingFace.value = !target },
    ) {
        // Where the tilt points, -1..1 across and down the card; 0 while no readings flow.
        val tx = (tilt.rollDeg / config.maxTiltDeg).coerceIn(-1f, 1f)
        // For example a pitch of 5° with maxTiltDeg 10 gives ty 0.5; any pitch of 10° or more
        // clamps to 1.
        val ty = (tilt.pitchDeg / config.maxTiltDeg).coerceIn(-1f, 1f)
        // matchParentSize sizes the Canvas to the Box without taking part in measuring it, and the
        // clip keeps every gradient inside the rounded card.
        Canvas(Modifier.matchParentSize().clip(shape)) {
            val w = size.width
            val h = size.height
            // The atmosphere glow drifts opposite the gloss.
            val glowCenter = if (config.glowParallax) Offset(w * (0.5f - tx * 0.3f), h * (0.5f - ty * 0.3f)) else center
            // With tx 1 and ty 0 the glow centre moves to (0.2w, 0.5h), while the gloss further
            // down moves toward the right; its radius is 0.6 of the width.
            drawRect(Brush.radialGradient(listOf(violet500.copy(alpha = 0.22f), Color.Transparent), glowCenter, w * 0.6f))
            // The iridescent sheen turns and shifts hue with the tilt.
            if (config.iridescent) {
                // tx and ty lie in -1..1, so the hue spans 100..300; adding 360 before the modulo
                // keeps the result non-negative, and at rest it is 200, while tx = ty = 1 gives
                // 300.
                val hue = (200f + tx * 60f + ty * 40f + 360f) % 360f
                // turn is added to one end and subtracted from the other, so the gradient axis
                // pivots about the card centre as the phone tilts.
                val turn = Offset(w * 0.5f * tx, h * 0.5f * ty)
                // Three colours 60° of hue apart, each at alpha 0.07, keep the sheen faint over
                // the glow.
                drawRect(Brush.linearGradient(
                    listOf(0f, 60f, 120f).map { Color.hsv((hue + it) % 360f, 0.6f, 1f, 0.07f) },
                    start = Offset(0f, h) + turn,
                    end = Offset(w, 0f) - turn,
                ))
            }
            // The travelling light band: shineBandWidth wide along the diagonal, brightest where the
            // tilt points, resting at shineRestAlpha while no readings flow.
            val at = 0.5f + (tx + ty) * 0.25f
            // at spans 0..1 because tx + ty spans -2..2; at rest it is 0.5, so with a band width
            // of 0.4 the stops fall at 0.3, 0.5 and 0.7 along the top-left to bottom-right
            // diagonal.
            val half = config.shineBandWidth / 2f
            // tilt.active chooses between the lit and resting alpha, and the edge glint below
            // scales its own alpha from this same peak.
            val peak = Color.White.copy(alpha = if (tilt.active) config.shineAlpha else config.shineRestAlpha)
            drawRect(Brush.linearGradient(
                (at - half).coerceIn(0f, 1f) to Color.Transparent,
                at.coerceIn(0f, 1f) to peak,
                (at + half).coerceIn(0f, 1f) to Color.Transparent,
                start = Offset.Zero,
                end = Offset(w, h),
            ))
            // The engraved edge glint: bright at the top-left rim, following the tilt across the card.
            drawOutline(
                shape.createOutline(size, layoutDirection, this),
                Brush.linearGradient(
                    listOf(Color.White.copy(alpha = peak.alpha * 1.5f), Color.White.copy(alpha = 0.04f)),
                    start = Offset(w * tx, h * ty),
                    end = Offset(w * (1f + tx), h * (1f + ty)),
                ),
                style = Stroke(config.edgeGlintDp.dp.toPx()),
            )
        }
        // Placed after the Canvas inside the Box, so the text draws on top of the glow, sheen and
        // band.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // The back face is drawn mirrored; turn it back so its text reads forwards.
                .graphicsLayer { if (showBack) rotationY = 180f }
                .padding(20.dp),
        ) {
            Text("Available balance", color = textSecondary, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.weight(1f))
            // The front face never shows the amount; the formatted balance appears only once the
            // card has turned past 90°.
            Text(
                text = if (showBack) Money.format(available) else "₹ • • • • •",
                color = textPrimary,
                style = MaterialTheme.typography.headlineLarge,
            )
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon sits a little deeper than the card face: it shifts by parallaxDp with the tilt.
                IconFlip(
                    tint = textTertiary,
                    modifier = Modifier.graphicsLayer {
                        // At full tilt (tx 1) the icon moves right by parallaxDp converted to
                        // pixels; at rest it sits in place.
                        translationX = tx * config.parallaxDp.dp.toPx()
                        translationY = ty * config.parallaxDp.dp.toPx()
                    },
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = if (showBack) "Tap to hide" else "Tap to reveal",
                    color = textTertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** Feeds [tilt] from the rotation vector (else the accelerometer) while the card is shown. */
@Composable
private fun TiltSensorEffect(context: Context, tilt: DeviceTiltState, config: TiltConfig) {
    // Keyed on context only; the listener created here keeps the tilt and config objects it was
    // composed with.
    DisposableEffect(context) {
        // The safe cast yields null rather than throwing when the service is missing, and the null
        // then flows through to sensor.
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // Falls back to the accelerometer only when no rotation-vector sensor is reported.
        val sensor = manager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: manager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // Routed by the event's sensor type, so whichever sensor was chosen reaches the
                // matching DeviceTiltState handler.
                if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) tilt.onRotationVector(event.values, config)
                else tilt.onAccelerometer(event.values, config)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        // Registers only when both a manager and a sensor exist; otherwise no events arrive and
        // tilt keeps its resting values.
        if (manager != null && sensor != null) manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
        // Unregisters first, then resets tilt, so the card starts level the next time the effect
        // runs.
        onDispose {
            manager?.unregisterListener(listener)
            tilt.reset()
        }
    }
}

/** One line per account: its label, the balance set for it (when shown) and this month's spend. */
@Composable
private fun Accounts(state: HomeUiState) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(walletShapes.large, shadow = false)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Spend is matched to the account by label, taking the first match; an account with no
        // matching entry shows zero.
        state.money.forEach { account ->
            val spent = state.moneyOut.firstOrNull { it.label == account.label }?.spentPaise ?: 0L
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(account.label, color = textPrimary, style = MaterialTheme.typography.bodyLarge)
                    // The baseline amount is shown only while balances are visible, but the spend
                    // line is always shown.
                    if (state.showBalance) {
                        Text(
                            text = "Set at ${Money.format(account.baselinePaise)}",
                            color = textTertiary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Text(
                    text = "${Money.format(spent)} out",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** A tappable spend tile for one period. */
@Composable
private fun SpendStrip(label: String, outPaise: Long, payments: Int, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier comes first, so the weight from the parent Row applies before the
    // surface and click area.
    Column(
        modifier = modifier
            .glassSurface(walletShapes.large, shadow = false)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
    ) {
        Text(label, color = textSecondary, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        Text(
            text = Money.format(outPaise),
            color = textPrimary,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = if (payments == 1) "1 payment" else "$payments payments",
            color = textTertiary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The month budget as a ring of the share used; amber once over the limit. */
@Composable
private fun BudgetRing(budget: BudgetStatus, onClick: () -> Unit) {
    // The same over flag colours both the ring and the status line.
    val ringColor = if (budget.over) warnColor else violet500
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(walletShapes.large)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(64.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val stroke = Stroke(width = 7.dp.toPx(), cap = StrokeCap.Round)
                // A faint full circle is drawn as the track beneath the progress arc.
                drawArc(Color.White.copy(alpha = 0.12f), 0f, 360f, false, style = stroke)
                // The arc starts at twelve o'clock and sweeps clockwise; the share is clamped for
                // drawing only, so 130% fills the whole ring while the label still reads 130%.
                drawArc(ringColor, -90f, 360f * budget.pctUsed.coerceIn(0, 100) / 100f, false, style = stroke)
            }
            Text("${budget.pctUsed}%", color = textPrimary, style = MaterialTheme.typography.labelMedium)
        }
        Spacer(Modifier.width(16.dp))
        Column {
            Text("Monthly budget", color = textSecondary, style = MaterialTheme.typography.labelLarge)
            Text(
                text = "${Money.format(budget.spentPaise)} of ${Money.format(budget.limitPaise)}",
                color = textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = if (budget.over) "Over budget" else "${budget.pctLeft}% left",
                color = if (budget.over) warnColor else textTertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Entry to the budgets screen when no month budget is set. */
@Composable
private fun AddBudget(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(walletShapes.large, shadow = false)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconPlus(tint = textSecondary, size = 20.dp)
        Spacer(Modifier.width(12.dp))
        Text("Set a monthly budget", color = textPrimary, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * One payment row: kind icon, title, time (and category), and the amount signed by direction.
 * Shared by the lists that show transactions.
 */
@Composable
fun TxnRow(row: TxnRowUi, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Only CREDIT counts as incoming; every other direction is drawn as money out.
    val credit = row.direction == Direction.CREDIT
    Row(
        modifier = modifier
            .fillMaxWidth()
            .glassSurface(walletShapes.large, shadow = false)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            // Direction is checked first, so an incoming payment gets the arrow even when it came
            // from a person.
            when {
                credit -> IconArrowIn(tint = okColor)
                row.isPerson -> IconPerson(tint = textSecondary, size = 20.dp)
                else -> IconBusiness(tint = textSecondary, size = 20.dp)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = row.title,
                color = textPrimary,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped before joining, so a row with no time or category shows only
            // what exists; a self transfer replaces the category, for example "Today · Self
            // transfer".
            val sub = listOfNotNull(
                row.timeLabel,
                if (row.isSelfTransfer) "Self transfer" else row.category,
            ).joinToString(" · ")
            Text(sub, color = textTertiary, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = (if (credit) "+" else "-") + Money.format(row.amountPaise),
                color = if (credit) okColor else textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            // The review label stacks under the amount, right-aligned with it.
            if (row.needsReview) {
                Text("Needs review", color = warnColor, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** Placeholder rows while Home waits for its first data. */
@Composable
fun RecentSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Always five placeholder rows, whatever number of real rows later replaces them.
        repeat(5) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .glassSurface(walletShapes.large, shadow = false)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(40.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.08f)))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Box(Modifier.width(140.dp).height(12.dp).clip(walletShapes.small).background(Color.White.copy(alpha = 0.10f)))
                    Spacer(Modifier.height(8.dp))
                    Box(Modifier.width(90.dp).height(10.dp).clip(walletShapes.small).background(magenta500.copy(alpha = 0.08f)))
                }
            }
        }
    }
}
