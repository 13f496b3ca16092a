package com.obrolio.upiwallet.domain

/** Capture-related permissions and the newest screen event, read at [now]. */
data class HealthSnapshot(
    val a11yEnabled: Boolean,
    val smsGranted: Boolean,
    val batteryUnrestricted: Boolean,
    /** 0 when the screen service has seen no event in this process. */
    val a11yLastEventAt: Long,
    val now: Long,
)
