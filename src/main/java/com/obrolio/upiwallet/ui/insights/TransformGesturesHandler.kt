/*
 * Applies pinch, pan and rotate gestures to the shared map view. Every event clears the outside
 * hint and the selection, and it adds rotation to the yaw only in 3D mode. It then rotates the pan
 * by the tilt-scaled yaw and passes it with centroid and zoom to MapView.onGesture.
 */
package com.obrolio.upiwallet.ui.insights

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.obrolio.upiwallet.domain.insights.MapView
import com.obrolio.upiwallet.domain.insights.flatPanDelta

internal class TransformGesturesHandler(
    private val cw: Int,
    private val ch: Int,
    private val outsideHint: MutableState<Boolean>,
    private val selected: MutableState<Int>,
    private val is3D: MutableState<Boolean>,
    private val yawDeg: MutableState<Float>,
    private val tilt: State<Float>,
    private val view: MutableState<MapView>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, rotation ->
            outsideHint.value = false
            selected.value = -1 // any pan/zoom deselects
            if (is3D.value) yawDeg.value += rotation
            // Scaling by tilt means that at tilt 0 the yaw passed on is 0, whatever yawDeg holds.
            val yaw = Math.toRadians((yawDeg.value * tilt.value).toDouble())
                .toFloat()
            val flat = flatPanDelta(pan.x, pan.y, yaw)
            var next = view.value.onGesture(
                centroid.x,
                centroid.y,
                flat.x,
                flat.y,
                zoom,
                1f,
                6f
            )
            // Only the flat 2D view is clamped to the canvas.
            if (!is3D.value) next = next.clampPan(cw.toFloat(), ch.toFloat())
            // Writing the result back makes the next event start from it, so successive gestures
            // accumulate.
            view.value = next
        }
    }
}
