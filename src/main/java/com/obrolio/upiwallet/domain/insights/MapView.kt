package com.obrolio.upiwallet.domain.insights

/**
 * World→screen 2D transform for the in-format map: a single uniform `zoom` plus an
 * `offsetX`/`offsetY` pan, applied as `screen = world·zoom + offset`. Pure + stateless —
 * every gesture method returns a new [MapView] — so the pan/zoom math is JVM-testable.
 */
data class MapView(
    val zoom: Float,
    val offsetX: Float,
    val offsetY: Float,
) {
    /**
     * Screen position is world times zoom plus offset; at Identity, screen equals world.
     */
    fun apply(x: Float, y: Float): MapPoint = MapPoint(x * zoom + offsetX, y * zoom + offsetY)

    /**
     * Feeds one frame of a transform gesture. [cx]/[cy] are the focal point (screen
     * coords), [panX]/[panY] the frame translation, [zoomChange] the frame scale factor.
     * Zoom is clamped to [\[minZoom\], [maxZoom\]]; the offset is recomputed so the point
     * under the focal point stays under the fingers, then the pan is added. No pan
     * clamping is done here — see [clampPan].
     */
    fun onGesture(
        cx: Float,
        cy: Float,
        panX: Float,
        panY: Float,
        zoomChange: Float,
        minZoom: Float,
        maxZoom: Float,
    ): MapView {
        val newZoom = (zoom * zoomChange).coerceIn(minZoom, maxZoom)
        // Ratio actually applied after clamping, not the raw zoomChange. Zoom 2, change 3, max 4:
        // newZoom 4, factor 2.
        val factor = newZoom / zoom
        // Keeps the world point under cx fixed. cx 100, offsetX 0, factor 2 gives offset -100, and
        // world x 100 still lands at 100·2−100 = 100.
        val newOffX = cx - (cx - offsetX) * factor + panX
        val newOffY = cy - (cy - offsetY) * factor + panY
        // Pan is not clamped here, so callers follow up with clampPan.
        return copy(zoom = newZoom, offsetX = newOffX, offsetY = newOffY)
    }

    /**
     * Keeps a canvas `w × h` covered without scrolling past the world edges: at zoom z
     * the content spans `z × size` px, so the offset can range only `[size·(1−z), 0]`.
     */
    fun clampPan(w: Float, h: Float): MapView = copy(
        offsetX = offsetX.coerceIn(w * (1f - zoom), 0f),
        offsetY = offsetY.coerceIn(h * (1f - zoom), 0f),
    )

    companion object {
        /** Fit the whole world (zoom 1, no pan). */
        val Identity = MapView(1f, 0f, 0f)

        /** Frame the point ([bx], [by]) centred in a `w × h` canvas at `targetZoom`. */
        fun centerOn(
            bx: Float,
            by: Float,
            w: Float,
            h: Float,
            targetZoom: Float,
        ): MapView = MapView(
            zoom = targetZoom,
            offsetX = w / 2f - bx * targetZoom,
            offsetY = h / 2f - by * targetZoom,
        ).clampPan(w, h)
    }
}
