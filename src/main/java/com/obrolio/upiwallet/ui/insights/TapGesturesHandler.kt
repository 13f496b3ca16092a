/*
 * Turns taps on the map canvas into cluster selection, and double taps into a reset of view, yaw
 * and selection. Tilt, clusters, yaw and the maximum sum are read through State holders, so the
 * running gesture loop sees current values without restarting. Selection is a cluster index, with
 * -1 meaning none.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.obrolio.upiwallet.domain.insights.MapCluster
import com.obrolio.upiwallet.domain.insights.MapView

internal class TapGesturesHandler(
    private val view: MutableState<MapView>,
    private val yawDeg: MutableState<Float>,
    private val selected: MutableState<Int>,
    private val tapRadiusPx: Float,
    private val cw: Int,
    private val ch: Int,
    private val tiltLatest: State<Float>,
    private val clustersLatest: State<List<MapCluster>>,
    private val yawDegLatest: State<Float>,
    private val maxSumLatest: State<Long>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Double tap restores the identity view, zero yaw and no selection. A single tap below
        // tilt 0.4 uses flat nearest-cluster lookup; otherwise it uses the 3D pick.
        detectTapGestures(
            onDoubleTap = {
                view.value = MapView.Identity
                yawDeg.value = 0f
                selected.value = -1
            },
            onTap = { p ->
                val t = tiltLatest.value
                val hit = if (t < 0.4f) nearestCluster(
                    clustersLatest.value,
                    p,
                    tapRadiusPx
                ) else {
                    // The yaw is scaled by tilt, so tilt 0.5 with yaw 90 degrees picks with 45
                    // degrees, converted to radians.
                    val y = Math.toRadians((yawDegLatest.value * t).toDouble())
                        .toFloat()
                    pick3D(
                        clustersLatest.value, p, t,
                        cw / 2f, ch * 0.55f, y,
                        maxSumLatest.value, ch * 0.24f, this
                    )
                }
                // Re-tap an already-selected cluster to dismiss it.
                selected.value = if (hit == selected.value) -1 else hit
            },
        )
    }
}
