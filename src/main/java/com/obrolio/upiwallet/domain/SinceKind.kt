package com.obrolio.upiwallet.domain

/** How well an outage's start is known. */
enum class SinceKind {
    /** The service reported the unbind instant. */
    EXACT,
    /** Only the last time capture was seen working: the outage began after it. */
    AFTER,
    /** Nothing known; the start is a placeholder. */
    UNKNOWN,
}
