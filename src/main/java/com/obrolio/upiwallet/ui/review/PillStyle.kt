package com.obrolio.upiwallet.ui.review

/** How much prominence a pill has. */
internal enum class PillStyle {
    /**
     * Reordering entries changes their ordinals and compareTo results.
     */
    PRIMARY,
    GHOST,
    PLAIN,
}
