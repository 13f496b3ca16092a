/*
 * Turns rotation-vector or accelerometer readings into smoothed pitch and roll angles, measured
 * from a slowly moving baseline and exposed as Compose state. Both sensor entry points reduce
 * their input to radians and hand it to push. push smooths the angles, moves the baseline, clamps
 * the offset and scales it to degrees. reset returns everything to the unseeded state, so the next
 * reading seeds smoothing and baseline again.
 */
package com.obrolio.upiwallet.ui.home

import android.hardware.SensorManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.hypot

class DeviceTiltState {
    var pitchDeg by mutableFloatStateOf(0f)
        private set
    var rollDeg by mutableFloatStateOf(0f)
        private set
    var active by mutableStateOf(false)
        private set

    /**
     * Scratch buffers that every rotation-vector event overwrites instead of allocating new
     * arrays.
     */
    private val rMat = FloatArray(9)
    private val orient = FloatArray(3)
    private val gravity = FloatArray(3)
    private var hasGravity = false
    /**
     * NaN means no reading yet, which makes push seed the smoothed value and the baseline from the
     * first sample.
     */
    private var sPitch = Float.NaN
    private var sRoll = Float.NaN
    private var bPitch = 0f
    private var bRoll = 0f

    internal fun onRotationVector(values: FloatArray, c: TiltConfig) {
        SensorManager.getRotationMatrixFromVector(rMat, values)
        // getOrientation writes azimuth, pitch and roll in radians, and only pitch and roll are
        // used.
        SensorManager.getOrientation(rMat, orient)
        push(orient[1], orient[2], c)
    }

    internal fun onAccelerometer(values: FloatArray, c: TiltConfig) {
        if (!hasGravity) {
            gravity[0] = values[0]; gravity[1] = values[1]; gravity[2] = values[2]
            hasGravity = true
        } else {
            // Low-pass filter that moves each axis 15% toward the new sample, so gravity 9.0 and a
            // sample of 10.0 give 9.15.
            val k = 0.15f
            gravity[0] += k * (values[0] - gravity[0])
            gravity[1] += k * (values[1] - gravity[1])
            gravity[2] += k * (values[2] - gravity[2])
        }
        val ax = gravity[0]; val ay = gravity[1]; val az = gravity[2]
        // A phone lying flat (ax=ay=0, az about 9.8) yields pitch 0 and roll 0.
        val pitch = atan2(-ay, hypot(ax, az))
        val roll = atan2(ax, az)
        push(pitch, roll, c)
    }

    private fun push(pitchRad: Float, rollRad: Float, c: TiltConfig) {
        // The first reading also seeds the baseline.
        if (sPitch.isNaN()) bPitch = pitchRad
        // Smoothing goes through angleDelta, so a reading that wraps past ±PI moves a short step
        // instead of a full circle.
        sPitch = if (sPitch.isNaN()) pitchRad
        else sPitch + c.signalAlpha * angleDelta(pitchRad, sPitch)
        if (sRoll.isNaN()) bRoll = rollRad
        sRoll = if (sRoll.isNaN()) rollRad
        else sRoll + c.signalAlpha * angleDelta(rollRad, sRoll)
        // Adaptive baseline: the reference creeps toward the phone's current orientation, so a
        // permanently resting tilt can't lean forever — motion off it still reads centred.
        bPitch += c.baselineAlpha * (sPitch - bPitch)
        bRoll += c.baselineAlpha * (sRoll - bRoll)

        // pitchGain scales only pitch. For roll with maxInputRad 0.5 and maxTiltDeg 10, an offset
        // of 0.25 gives rollDeg -5, and anything beyond 0.5 caps at ±10.
        val basePitch = ((sPitch - bPitch) * c.pitchGain).coerceIn(-c.maxInputRad, c.maxInputRad)
        val baseRoll = (sRoll - bRoll).coerceIn(-c.maxInputRad, c.maxInputRad)

        pitchDeg = -basePitch / c.maxInputRad * c.maxTiltDeg
        rollDeg = -baseRoll / c.maxInputRad * c.maxTiltDeg
        active = true
    }

    internal fun reset() {
        sPitch = Float.NaN; sRoll = Float.NaN
        bPitch = 0f; bRoll = 0f
        hasGravity = false
        pitchDeg = 0f; rollDeg = 0f
        active = false
    }
}

/** Shortest signed difference a - b in radians, wrapped into [-PI, PI]. */
private fun angleDelta(a: Float, b: Float): Float {
    // Kotlin % keeps the sign of a - b. For a=3 and b=-3, d=6.0, which is above PI, so the result
    // is about -0.283.
    var d = (a - b) % (2f * PI.toFloat())
    if (d > PI.toFloat()) d -= 2f * PI.toFloat()
    if (d < -PI.toFloat()) d += 2f * PI.toFloat()
    return d
}
