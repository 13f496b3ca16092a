/*
 * Builds a capture health snapshot from three permission checks and the accessibility service's
 * last event time, taken together at one moment.
 */
package com.obrolio.upiwallet.domain

import android.content.Context
import com.obrolio.upiwallet.capture.A11yCaptureService
import com.obrolio.upiwallet.util.Permissions

/** Collects a fresh [HealthSnapshot]. */
object CaptureHealth {
    /**
     * now defaults to the current wall-clock time; callers may pass their own value instead.
     */
    fun snapshot(ctx: Context, now: Long = System.currentTimeMillis()) = HealthSnapshot(
        a11yEnabled = Permissions.isA11yEnabled(ctx),
        smsGranted = Permissions.isSmsGranted(ctx),
        batteryUnrestricted = Permissions.isBatteryUnrestricted(ctx),
        a11yLastEventAt = A11yCaptureService.lastEventAt,
        now = now
    )
}
