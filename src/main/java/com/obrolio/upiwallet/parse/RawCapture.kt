package com.obrolio.upiwallet.parse

/**
 * The unified input shape for a captured payment message; text is the body to derive
 * payment details from.
 */
data class RawCapture(
    val source: String,
    val text: String,
    val packageName: String? = null,
    val eventType: String? = null,
    val sender: String? = null,
    val capturedAt: Long,
)
