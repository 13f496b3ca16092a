/*
 * Draws the Insights tab: period chips, a custom date range, a Chart, Categories or Map switch,
 * and the chosen view. InsightsScreen connects InsightsViewModel to the period and view held by
 * the shell, and passes everything to the stateless InsightsContent. In InsightsContent, a local
 * picking state opens RangePicker for one end of the custom range, and the picked day goes back
 * through onCustomRange into model.customRange. Tapping a category row sends its label with the
 * current period and the complete range, if any, to onViewTransactions. ChartCard scales one bar
 * per bucket against the largest bucket. CategoriesCard turns the categories with spend into stair
 * steps and draws them as wedges made by stairPieces.
 */
package com.obrolio.upiwallet.ui.insights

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
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.insights.CategorySlice
import com.obrolio.upiwallet.domain.insights.InsightsData
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.domain.insights.PickerDate
import com.obrolio.upiwallet.domain.insights.StairStep
import com.obrolio.upiwallet.domain.insights.buildStairSteps
import com.obrolio.upiwallet.ui.theme.amber500
import com.obrolio.upiwallet.ui.theme.coral500
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.indigo800
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.okColor
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.util.Money
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Category colours, biggest spend first; repeats past the end. */
private val CategoryColors = listOf(violet500, magenta500, amber500, coral500, okColor, Color(0xFF4FC3F7), indigo800)

/**
 * An English locale is fixed so month names such as "Mar" don't follow the phone's language.
 */
private val pickedDay = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)

/**
 * The Insights tab on [InsightsViewModel]. The shell's [period] seeds the model each time the
 * page is shown; the chips change it through [onPeriodChange], so the shell keeps the choice
 * across a slide-screen round trip.
 */
@Composable
fun InsightsScreen(
    period: InsightsPeriod,
    onPeriodChange: (InsightsPeriod) -> Unit,
    view: InsightsView,
    onViewChange: (InsightsView) -> Unit,
    onOpenLocationSettings: () -> Unit,
    onOpenTransaction: (String) -> Unit,
    onViewTransactions: (category: String?, drillPeriod: InsightsPeriod, custom: Pair<Long, Long>?) -> Unit,
    onNavigateToReview: () -> Unit,
) {
    // viewModel returns the same instance for the current owner, so period and range survive
    // recomposition.
    val model: InsightsViewModel = viewModel(factory = InsightsViewModel.Factory)
    // Runs on first composition and whenever the shell's period changes, copying it into the
    // model.
    LaunchedEffect(period) { model.period.value = period }
    val state by model.state.collectAsStateWithLifecycle()
    // Null until a range is set; it is split below into the customStart and customEnd parameters.
    val range by model.customRange.collectAsStateWithLifecycle()
    InsightsContent(
        state = state,
        customStart = range?.first,
        customEnd = range?.second,
        onPeriodChange = { model.period.value = it; onPeriodChange(it) },
        onCustomRange = { model.customRange.value = it },
        onViewTransactions = onViewTransactions,
        view = view,
        onViewChange = onViewChange,
        locationEnabled = ServiceLocator.locationSettings.enabled,
        onOpenLocationSettings = onOpenLocationSettings,
        onOpenTransaction = onOpenTransaction,
    )
}

/**
 * Stateless Insights layout: title, period chips (with the custom range fields), view switch and
 * the selected view. [locationEnabled] tells an empty map apart from a switched-off one.
 */
@Composable
internal fun InsightsContent(
    state: InsightsUiState,
    customStart: Long?,
    customEnd: Long?,
    onPeriodChange: (InsightsPeriod) -> Unit,
    onCustomRange: (Pair<Long, Long>) -> Unit,
    onViewTransactions: (String?, InsightsPeriod, Pair<Long, Long>?) -> Unit,
    view: InsightsView = InsightsView.CHART,
    onViewChange: (InsightsView) -> Unit = {},
    locationEnabled: Boolean = true,
    onOpenLocationSettings: () -> Unit = {},
    onOpenTransaction: (String) -> Unit = {},
) {
    // A range exists only when both ends are set; otherwise custom is null, and that is what
    // category drill-downs receive.
    val custom = if (customStart != null && customEnd != null) customStart to customEnd else null
    // Which end of the custom range has its picker open, if any.
    val picking = remember { mutableStateOf<DateField?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(20.dp))
        Text(text = "Insights", color = textPrimary, style = MaterialTheme.typography.headlineLarge)
        Spacer(Modifier.height(14.dp))
        // One chip per InsightsPeriod, in the enum's order.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (p in InsightsPeriod.entries) {
                // The highlight follows state.period, the model's period, not the shell's
                // parameter.
                Chip(periodLabel(p), state.period == p) {
                    onPeriodChange(p)
                    // Choosing Custom with no range yet goes straight to its start date.
                    if (p == InsightsPeriod.CUSTOM && custom == null) picking.value = DateField.START
                }
            }
        }
        // From and To chips appear only for Custom; an end not chosen shows "…".
        if (state.period == InsightsPeriod.CUSTOM) {
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The picker's millis are turned into a day through PickerDate before formatting,
                // for example "5 Mar 2024".
                Chip("From ${customStart?.let { pickedDay.format(PickerDate.toLocalDate(it)) } ?: "…"}", false) {
                    picking.value = DateField.START
                }
                Chip("To ${customEnd?.let { pickedDay.format(PickerDate.toLocalDate(it)) } ?: "…"}", false) {
                    picking.value = DateField.END
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Chip("Chart", view == InsightsView.CHART) { onViewChange(InsightsView.CHART) }
            Chip("Categories", view == InsightsView.CATEGORIES) { onViewChange(InsightsView.CATEGORIES) }
            Chip("Map", view == InsightsView.MAP) { onViewChange(InsightsView.MAP) }
        }
        Spacer(Modifier.height(16.dp))
        // The view comes from the shell, so a change goes out through onViewChange and returns as
        // a new view.
        when (view) {
            InsightsView.CHART -> ChartCard(state.data)
            // The label is null for the uncategorised row, and custom is passed on whatever the
            // period is.
            InsightsView.CATEGORIES -> CategoriesCard(state.categories) { label ->
                onViewTransactions(label, state.period, custom)
            }
            InsightsView.MAP -> InsightsMap(state.map, locationEnabled, onOpenLocationSettings, onOpenTransaction)
        }
        Spacer(Modifier.height(28.dp))
    }
    // The dialog is composed outside the scrolling column and exists only while an end is being
    // picked. With no To date, picking From on 5 Mar gives the range 5 Mar to 5 Mar.
    picking.value?.let { field ->
        RangePicker(
            initial = if (field == DateField.START) customStart else customEnd,
            onDismiss = { picking.value = null },
            onPicked = { ms ->
                picking.value = null
                // A missing other end takes the picked day, so one pick already makes a range.
                onCustomRange(if (field == DateField.START) ms to (customEnd ?: ms) else (customStart ?: ms) to ms)
            },
        )
    }
}

/**
 * The when has no else, so a new InsightsPeriod entry will not compile until it gets a label here.
 */
private fun periodLabel(p: InsightsPeriod): String = when (p) {
    InsightsPeriod.DAY -> "Today"
    InsightsPeriod.WEEK -> "This week"
    InsightsPeriod.MONTH -> "This month"
    InsightsPeriod.CUSTOM -> "Custom"
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Modifier order matters here. The tint is drawn over the glass, and clickable comes before
    // padding, so the padded area is tappable as well.
    Box(
        modifier = Modifier
            .glassSurface(shape = walletShapes.extraLarge, shadow = false)
            .background(if (selected) violet500.copy(alpha = 0.45f) else Color.Transparent, walletShapes.extraLarge)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(text = text, color = if (selected) textPrimary else textSecondary, style = MaterialTheme.typography.labelLarge)
    }
}

/** A date picker for one end of the custom range; days after today can't be picked. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RangePicker(initial: Long?, onDismiss: () -> Unit, onPicked: (Long) -> Unit) {
    // Fixed for the dialog's life, so "today" doesn't move while it stays open.
    val now = remember { System.currentTimeMillis() }
    // Opens on the end's current day, or on today when that end isn't set.
    val picker = rememberDatePickerState(
        initialSelectedDateMillis = initial ?: PickerDate.today(now),
        selectableDates = object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean = PickerDate.isOnOrBeforeToday(utcTimeMillis, now)
        },
    )
    // OK with no day selected closes the dialog the way Cancel does, without reporting a pick.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { picker.selectedDateMillis?.let(onPicked) ?: onDismiss() }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    ) {
        DatePicker(state = picker)
    }
}

/** Total, range and a bar per bucket, labelled where the plan puts labels. */
@Composable
private fun ChartCard(data: InsightsData) {
    val measurer = rememberTextMeasurer()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(16.dp),
    ) {
        Text(text = data.rangeLabel, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(4.dp))
        Text(text = Money.format(data.totalPaise), color = textPrimary, style = MaterialTheme.typography.headlineMedium)
        Text(
            text = if (data.count == 1) "1 payment" else "${data.count} payments",
            color = textTertiary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))
        // A zero total shows a note and leaves the Column early, so no chart is drawn.
        if (data.totalPaise == 0L) {
            Text(text = "No spending in this period", color = textTertiary, style = MaterialTheme.typography.bodyMedium)
            return@Column
        }
        val labelStyle = TextStyle(color = textTertiary, fontSize = 10.sp)
        Canvas(Modifier.fillMaxWidth().height(180.dp)) {
            // n and max are kept at least 1 so the slot width and bar heights never divide by
            // zero.
            val n = data.points.size.coerceAtLeast(1)
            val max = data.points.maxOf { it.amountPaise }.coerceAtLeast(1L)
            val labelH = 16.dp.toPx()
            // Each bucket gets an equal slot, with its bar 60% wide and centred: 300 px over 7
            // buckets gives slots of 42.9 px, bars of 25.7 px and an 8.6 px inset.
            val slot = size.width / n
            val barW = (slot * 0.6f).coerceAtLeast(1f)
            val chartH = size.height - labelH
            data.points.forEachIndexed { i, p ->
                val h = chartH * p.amountPaise / max
                val x = i * slot + (slot - barW) / 2f
                // Empty buckets draw no bar but may still carry a label.
                if (p.amountPaise > 0) {
                    drawRoundRect(
                        brush = Brush.verticalGradient(listOf(magenta500, violet500), startY = chartH - h, endY = chartH),
                        topLeft = Offset(x, chartH - h),
                        size = Size(barW, h),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(barW / 3f),
                    )
                }
                if (p.xLabel.isNotEmpty()) {
                    val text = measurer.measure(p.xLabel, labelStyle)
                    // The label is centred under its bar, then clamped so edge labels stay inside
                    // the canvas. The upper limit stays at 0 or more when the text is wider than
                    // the canvas.
                    val lx = (x + barW / 2f - text.size.width / 2f).coerceIn(0f, (size.width - text.size.width).coerceAtLeast(0f))
                    drawText(text, topLeft = Offset(lx, chartH + 2.dp.toPx()))
                }
            }
        }
    }
}

/** The staircase and a row per category; tapping a row opens that category's payments. */
@Composable
private fun CategoriesCard(categories: List<CategorySlice>, onOpen: (String?) -> Unit) {
    // Categories with no spend are dropped from both the staircase and the rows; if none are left,
    // only a note shows.
    val live = categories.filter { it.spentPaise > 0 }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(16.dp),
    ) {
        if (live.isEmpty()) {
            Text(text = "No spending in this period", color = textTertiary, style = MaterialTheme.typography.bodyMedium)
            return@Column
        }
        // Steps are rebuilt only when the live list changes.
        val steps = remember(live) { buildStairSteps(live) }
        Canvas(Modifier.fillMaxWidth().height(200.dp)) {
            // Pieces are painted in their order value, each with its fill, then its glow, then a 2
            // dp rim stroke.
            for (piece in stairPieces(steps, center, size.minDimension / 2f).sortedBy { it.order }) {
                drawPath(piece.path, piece.fill)
                piece.glow?.let { drawPath(piece.path, it) }
                if (piece.rim != null && piece.rimColor != null) {
                    drawPath(piece.rim, piece.rimColor, style = Stroke(width = 2.dp.toPx()))
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // total is above 0 here, since live is non-empty and every slice in it spent something.
        val total = live.sumOf { it.spentPaise }
        live.forEachIndexed { i, s ->
            val row = PairRowData(
                dot = CategoryColors[i % CategoryColors.size],
                title = s.label ?: "Uncategorised",
                subtitle = "${if (s.count == 1) "1 payment" else "${s.count} payments"} · ${s.spentPaise * 100 / total}%",
                amount = Money.format(s.spentPaise),
            )
            // A null label, the uncategorised row, opens the uncategorised slice.
            CategoryRow(row) { onOpen(s.label) }
        }
    }
}

/**
 * One wedge per step, its radius rising with the step's height so the slices climb like stairs
 * from the biggest category; colours follow [CategoryColors] in step order.
 */
private fun stairPieces(steps: List<StairStep>, center: Offset, maxR: Float): List<StairPiece> =
    steps.mapIndexed { i, s ->
        val r = maxR * (0.35f + 0.65f * s.height01)
        val rect = Rect(center, r)
        val startDeg = Math.toDegrees(s.startRad.toDouble()).toFloat()
        // A lone category sweeps a full turn, which Path.arcTo reads as 0°; just under 360° draws it.
        val sweepDeg = Math.toDegrees((s.endRad - s.startRad).toDouble()).toFloat().coerceAtMost(359.99f)
        // The wedge runs from the centre out along the arc and back, so it fills as a pie slice.
        val wedge = Path().apply {
            moveTo(center.x, center.y)
            arcTo(rect, startDeg, sweepDeg, false)
            close()
        }
        // forceMoveTo starts a fresh path at the arc, so the rim is only the outer curve, without
        // the two radii.
        val rim = Path().apply { arcTo(rect, startDeg, sweepDeg, true) }
        val fill = CategoryColors[i % CategoryColors.size]
        // Every piece gets the same white radial glow and rim; depth takes the step's height, and
        // sheen stays null.
        StairPiece(
            order = i,
            depth = s.height01,
            path = wedge,
            fill = fill.copy(alpha = 0.85f),
            glow = Brush.radialGradient(listOf(Color.Transparent, Color.White.copy(alpha = 0.18f)), center, r),
            sheen = null,
            rim = rim,
            rimColor = Color.White.copy(alpha = 0.5f),
        )
    }

@Composable
private fun CategoryRow(row: PairRowData, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is a 10 dp circle in the row's category colour.
        Box(Modifier.size(10.dp).background(row.dot, CircleShape))
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = row.title, color = textPrimary, style = MaterialTheme.typography.bodyLarge)
            Text(text = row.subtitle, color = textTertiary, style = MaterialTheme.typography.bodySmall)
        }
        Text(text = row.amount, color = textPrimary, style = MaterialTheme.typography.bodyLarge)
    }
}
