/*
 * Shows where money was spent on a city map, or a card saying the map is off or has nothing to
 * show. InsightsMap only chooses between those cards and LocatedMap. LocatedMap keeps the pan and
 * zoom, the 3D switch, the yaw and the selected cluster as Compose state. It hands that state to
 * two gesture handlers, which change it, and the Canvas redraws from the same state on every
 * frame. Cluster points are multiplied by the canvas size, then placed by the view and, when
 * tilted, by project3D. A change of selection rebuilds the PlaceSheet that PlaceCard lists under
 * the map.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrolio.upiwallet.domain.insights.CityMap
import com.obrolio.upiwallet.domain.insights.CityMapLoader
import com.obrolio.upiwallet.domain.insights.MapData
import com.obrolio.upiwallet.domain.insights.MapView
import com.obrolio.upiwallet.domain.insights.PlaceSheet
import com.obrolio.upiwallet.domain.insights.barHeight
import com.obrolio.upiwallet.domain.insights.placeSheetOf
import com.obrolio.upiwallet.domain.insights.project3D
import com.obrolio.upiwallet.ui.common.PrimaryButton
import com.obrolio.upiwallet.ui.common.TogglePill
import com.obrolio.upiwallet.ui.theme.amber500
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.indigo950
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textSecondary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.walletShapes
import com.obrolio.upiwallet.util.DateTime
import com.obrolio.upiwallet.util.Money
import kotlin.math.sqrt

/** The map view: an off-state card, an empty note, or the city map with its clusters. */
@Composable
internal fun InsightsMap(
    map: MapData,
    locationEnabled: Boolean,
    onOpenLocationSettings: () -> Unit,
    onOpenTransaction: (String) -> Unit,
) {
    // MapData.Empty covers two cases, the feature switched off and a period with no located
    // payments, and locationEnabled tells them apart.
    when (map) {
        MapData.Empty -> Column(
            modifier = Modifier
                .fillMaxWidth()
                .glassSurface(shape = walletShapes.large)
                .padding(16.dp),
        ) {
            // The map is on but nothing in this period carried a location, so the user gets no
            // button.
            if (locationEnabled) {
                Text(text = "No payments with a location in this period", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
            } else {
                Text(text = "Spending map is off", color = textPrimary, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Turn it on to see where you paid. Locations stay on this phone.",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(14.dp))
                // This button is the only way out of the off state from this card.
                PrimaryButton(text = "Turn on spending map", onClick = onOpenLocationSettings)
            }
        }
        is MapData.Located -> LocatedMap(map, onOpenTransaction)
    }
}

@Composable
private fun LocatedMap(map: MapData.Located, onOpenTransaction: (String) -> Unit) {
    val ctx = LocalContext.current
    // The base map starts as null and reloads whenever the city slug changes. Until it arrives,
    // the canvas draws only the background and the clusters, and the attribution line is hidden.
    val base by produceState<CityMap?>(null, map.city.slug) { value = CityMapLoader.load(ctx, map.city.slug) }
    // Holds 0 to 0 until onSizeChanged reports the real size, so the first frame multiplies every
    // cluster point by zero.
    val canvasPx = remember { mutableStateOf(0 to 0) }
    val (cw, ch) = canvasPx.value
    // Keyed on the city, so moving to another city resets pan and zoom to Identity, while is3D and
    // yawDeg carry over.
    val view = remember(map.city.slug) { mutableStateOf(MapView.Identity) }
    val is3D = remember { mutableStateOf(false) }
    val yawDeg = remember { mutableStateOf(0f) }
    // The value -1 means nothing is selected. It is keyed on map because the index points into
    // map.clusters, and a new list would make an old index name the wrong place.
    val selected = remember(map) { mutableIntStateOf(-1) }
    // Starts true only when some payments fall outside the city. It is renewed with each map and
    // passed to the transform handler, which can change it.
    val outsideHint = remember(map) { mutableStateOf(map.outside > 0) }
    // Animates between 0 (flat) and 1 (tilted). Drawing and both handlers read it, so frames in
    // between are drawn part-tilted.
    val tilt = animateFloatAsState(if (is3D.value) 1f else 0f, label = "mapTilt")
    val sheet = remember { mutableStateOf<PlaceSheet?>(null) }
    // The hit tests work on screen points, so they get the clusters placed as currently drawn.
    val onScreen = map.clusters.map { c -> c.copy(point = view.value.apply(c.point.x * cw, c.point.y * ch)) }
    // The tap handler lives across recompositions. Through these holders it reads the latest
    // clusters, largest total and yaw without being rebuilt.
    val clustersLatest = rememberUpdatedState(onScreen)
    // The largest cluster total scales circles and bars, falling back to 1 when there are no
    // clusters.
    val maxSum = map.clusters.maxOfOrNull { it.totalPaise } ?: 1L
    val maxSumLatest = rememberUpdatedState(maxSum)
    val yawDegLatest = rememberUpdatedState(yawDeg.value)
    // Taps count as hits within 24 dp of a cluster, converted to pixels for this screen.
    val tapRadiusPx = with(LocalDensity.current) { 24.dp.toPx() }
    val measurer = rememberTextMeasurer()
    // Kept per canvas size and per state object: selected, outsideHint and view are renewed with the
    // map or city, and a handler holding the old ones would write where nothing reads.
    val transform = remember(cw, ch, outsideHint, selected, view) { TransformGesturesHandler(cw, ch, outsideHint, selected, is3D, yawDeg, tilt, view) }
    // Rebuilt only when the size, the tap radius or a state object changes; the values that change
    // every frame come in through the Latest holders.
    val tap = remember(cw, ch, tapRadiusPx, selected, view) {
        TapGesturesHandler(view, yawDeg, selected, tapRadiusPx, cw, ch, tilt, clustersLatest, yawDegLatest, maxSumLatest)
    }

    // Runs again on each new selection or map. An index of -1 or one out of range finds no cluster
    // and closes the sheet.
    LaunchedEffect(selected.intValue, map) {
        val c = map.clusters.getOrNull(selected.intValue)
        if (c != null) selectPlace(sheet, placeSheetOf(c)) else sheet.value = null
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(shape = walletShapes.large)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = map.city.displayName,
                color = textPrimary,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Text(text = "3D", color = textSecondary, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.padding(start = 8.dp))
            // Turning 3D on changes only is3D; tilt then animates toward 1.
            TogglePill(checked = is3D.value, onCheckedChange = { on ->
                is3D.value = on
                // Back to flat: drop the twist and pull the view back inside the canvas.
                if (!on) {
                    yawDeg.value = 0f
                    // clampPan gets the canvas size as floats to bring a view panned while tilted
                    // back within the flat canvas.
                    view.value = view.value.clampPan(cw.toFloat(), ch.toFloat())
                }
            })
        }
        Spacer(Modifier.height(10.dp))
        // Each pointerInput restarts its gesture loop when the size or its handler changes, so the
        // loop never acts on a stale canvas.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(340.dp)
                .clipToBounds()
                .onSizeChanged { canvasPx.value = it.width to it.height }
                .pointerInput(cw, ch, transform)
                .pointerInput(cw, ch, tap),
        ) {
            val t = tilt.value
            // The twist is scaled by tilt so it fades with it: yawDeg 30 at t 0.5 turns the scene
            // 15°, and at t 0 not at all.
            val yaw = Math.toRadians((yawDeg.value * t).toDouble()).toFloat()
            val cx = size.width / 2f
            // Projection pivots about the horizontal centre and 55% of the height, a little below
            // the middle.
            val cy = size.height * 0.55f
            val v = view.value
            val bounds = map.city.bounds
            // Maps a coordinate to the screen the same way the clusters are placed: bounds to unit
            // square, canvas size, view, then project3D.
            fun at(lat: Double, lng: Double): Offset {
                val u = bounds.toUnit(lat, lng)
                val s = v.apply(u.x * size.width, u.y * size.height)
                val p = project3D(s.x, s.y, t, cx, cy, yaw)
                return Offset(p.x, p.y)
            }
            drawRect(indigo950.copy(alpha = 0.6f))
            // Water first, then roads, then labels, so text ends up on top of the lines.
            base?.let { m ->
                for (line in m.water) polyline(line, Color(0xFF3B6FD8).copy(alpha = 0.55f), 5.dp.toPx(), ::at)
                for (line in m.roads) polyline(line, Color.White.copy(alpha = 0.22f), 2.dp.toPx(), ::at)
                val style = TextStyle(color = textTertiary, fontSize = 10.sp)
                for (l in m.labels) drawText(measurer, l.name, at(l.lat, l.lng), style)
            }
            val screen = clustersLatest.value
            // Below 0.01 tilt counts as flat: circles are drawn straight at the view-placed points
            // and project3D is skipped.
            if (t < 0.01f) {
                screen.forEachIndexed { i, c ->
                    val r = (6.dp.toPx() + 10.dp.toPx() * sqrt(c.totalPaise.toFloat() / maxSum))
                    drawCircle(if (i == selected.intValue) amber500 else magenta500.copy(alpha = 0.8f), r, Offset(c.point.x, c.point.y))
                }
            } else {
                // Back to front, the same order pick3D uses to break overlaps.
                val order = screen.indices.sortedBy { project3D(screen[it].point.x, screen[it].point.y, t, cx, cy, yaw).y }
                for (i in order) {
                    val c = screen[i]
                    val b = project3D(c.point.x, c.point.y, t, cx, cy, yaw)
                    // Bars can rise at most 24% of the canvas height, scaled by tilt through
                    // barHeight.
                    val h = barHeight(c.totalPaise, maxSum, size.height * 0.24f, t)
                    // Each bar is one thick, round-capped line from the projected base straight up
                    // by h.
                    drawLine(
                        if (i == selected.intValue) amber500 else magenta500,
                        Offset(b.x, b.y), Offset(b.x, b.y - h),
                        strokeWidth = BarHalfWidth.toPx() * 2f,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
        // The count is pluralised, for example "1 payment outside" or "3 payments outside".
        if (outsideHint.value) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = "${map.outside} ${if (map.outside == 1) "payment" else "payments"} outside ${map.city.displayName}",
                color = textTertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The attribution appears only once the base map has loaded.
        base?.let { Text(text = it.attribution, color = textTertiary, style = MaterialTheme.typography.labelSmall) }
        sheet.value?.let { PlaceCard(it, onOpenTransaction) }
    }
}

/**
 * line holds lat, lng pairs back to back; an odd last value is ignored, and fewer than two points
 * draw nothing. For example, 5 values give 2 points and one segment.
 */
private fun DrawScope.polyline(line: DoubleArray, color: Color, width: Float, at: (Double, Double) -> Offset) {
    var prev: Offset? = null
    for (i in 0 until line.size / 2) {
        val p = at(line[2 * i], line[2 * i + 1])
        // Each point after the first joins the one before it; round caps hide the seams.
        prev?.let { drawLine(color, it, p, strokeWidth = width, cap = StrokeCap.Round) }
        prev = p
    }
}

/** The selected place: its total, how tight the fix is, and its payments. */
@Composable
private fun PlaceCard(place: PlaceSheet, onOpenTransaction: (String) -> Unit) {
    // Fixed once, so the relative times in the rows don't shift while the card stays on screen.
    val now = remember { System.currentTimeMillis() }
    Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Text(text = Money.format(place.totalPaise), color = textPrimary, style = MaterialTheme.typography.titleLarge)
        // accuracyM is cut to whole metres, so 12.9 shows as "~12 m".
        Text(
            text = "${if (place.count == 1) "1 payment" else "${place.count} payments"} within ~${place.accuracyM.toInt()} m",
            color = textTertiary,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each payment row opens that transaction by its id.
        for (m in place.members) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenTransaction(m.id) }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(text = m.payee ?: "Payment", color = textPrimary, style = MaterialTheme.typography.bodyLarge)
                    Text(text = DateTime.rowTime(m.timestampEvent, now), color = textTertiary, style = MaterialTheme.typography.bodySmall)
                }
                Text(text = Money.format(m.amountPaise), color = textPrimary, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
