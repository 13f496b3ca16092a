package com.obrolio.upiwallet.ui.home

// Tuning values for the tilting balance card.
//
//   maxTiltDeg  how far the balance card can lean, in degrees.
//   pitchGain   pitch (up/down) multiplier.
data class TiltConfig(
    val maxTiltDeg: Float = 11f,
    val pitchGain: Float = 1.35f,

    /** Largest sensor input angle taken into account, in radians. */
    val maxInputRad: Float = 0.45f,

    /** Subtle icon parallax depth (dp per unit of glow travel). */
    val parallaxDp: Float = 8f,

    /** Perspective camera distance in dp (smaller = punchier). */
    val cameraDistanceDp: Float = 16f,

    /** Sensor smoothing factor. Lower = more motion blur / lag. */
    val signalAlpha: Float = 0.20f,

    /** Baseline re-centre responsiveness. Lower = holds longer. */
    val baselineAlpha: Float = 0.015f,

    /** Specular peak alpha at the focal point. */
    val shineAlpha: Float = 0.26f,

    /** Subtle shine floor so the soft-touch front is never perfectly matte. */
    val shineRestAlpha: Float = 0.10f,

    /** Width of the traveling light band (fraction of card). */
    val shineBandWidth: Float = 0.34f,

    /** Engraved edge bevel glint strength. */
    val edgeGlintDp: Float = 2.5f,

    /** Iridescent micro-sheen haze that rotates + shifts hue with tilt. */
    val iridescent: Boolean = true,

    /** Atmosphere glow drifts opposite the gloss (parallax depth). */
    val glowParallax: Boolean = true,
) {
    /**
     * All properties are val, so one shared instance is enough. Adjust a value with
     * Default.copy(maxTiltDeg = 8f).
     */
    companion object {
        /**
         * maxInputRad 0.45 rad is about 25.8°, compared with an 11° maximum lean.
         */
        val Default = TiltConfig()
    }
}
