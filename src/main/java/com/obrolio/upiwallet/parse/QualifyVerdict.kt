package com.obrolio.upiwallet.parse

/** How confidently we should treat a capture. */
enum class QualifyVerdict {
    /**
     * Declared from most to least confident, so ordinal and compareTo follow that order.
     */
    QUALIFIED,
    WEAK,
    REJECTED,
}
