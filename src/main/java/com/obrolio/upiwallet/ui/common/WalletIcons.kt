/*
 * Draws the app's small line icons as Compose composables, each one a Canvas sized to its Dp
 * parameter. Each icon places its points as fractions of the canvas width and height, so the
 * drawing scales with whatever size the caller passes. The sw helper derives the stroke width from
 * the canvas's smaller side, so line weight also scales with size. The icons share no state and
 * can be used in any order. The caller chooses the colour through tint, which every shape of an
 * icon uses.
 */
package com.obrolio.upiwallet.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Stroke width as a fraction of the canvas's smaller side.
 * Inside the Canvas lambdas below, `this.size` is the canvas size; plain `size` is the Dp parameter.
 */
private fun DrawScope.sw(frac: Float = 0.09f) = size.minDimension * frac

/** ‹ chevron. */
@Composable
fun IconChevronLeft(tint: Color, modifier: Modifier = Modifier, size: Dp = 20.dp) {
    // The modifier.size call uses the Dp parameter; inside the lambda, this.size is the canvas
    // Size in pixels. Every point below is a fraction of that Size, so the chevron keeps its shape
    // at any size.
    Canvas(modifier.size(size)) {
        // On a canvas 20 units square, the stroke width is 20 × 0.11 = 2.2.
        val s = sw(0.11f)
        // The two arms meet at (.36, .5). Their outer ends at heights .24 and .76 are mirror
        // images about the vertical centre, so the point faces left.
        drawLine(tint, Offset(this.size.width * .62f, this.size.height * .24f), Offset(this.size.width * .36f, this.size.height * .5f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .36f, this.size.height * .5f), Offset(this.size.width * .62f, this.size.height * .76f), s, StrokeCap.Round)
    }
}

/** ⌄ chevron. */
@Composable
fun IconChevronDown(tint: Color, modifier: Modifier = Modifier, size: Dp = 18.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.11f)
        // The apex at (.5, .64) sits below the arm ends at .42, so the chevron points down; the
        // arms mirror each other about x .5.
        drawLine(tint, Offset(this.size.width * .28f, this.size.height * .42f), Offset(this.size.width * .5f, this.size.height * .64f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .64f), Offset(this.size.width * .72f, this.size.height * .42f), s, StrokeCap.Round)
    }
}

/** ✓ tick. */
@Composable
fun IconCheck(tint: Color, modifier: Modifier = Modifier, size: Dp = 16.dp) {
    Canvas(modifier.size(size)) {
        // The heavier 0.14 fraction keeps the tick readable at its small 16-unit default: 16 ×
        // 0.14 ≈ 2.24.
        val s = sw(0.14f)
        // A short arm falls to the corner at (.42, .74), and then a longer arm rises to (.8, .3).
        // Both segments share that corner point, and the round caps blend the join.
        drawLine(tint, Offset(this.size.width * .2f, this.size.height * .52f), Offset(this.size.width * .42f, this.size.height * .74f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .42f, this.size.height * .74f), Offset(this.size.width * .8f, this.size.height * .3f), s, StrokeCap.Round)
    }
}

/** Lock. */
@Composable
fun IconLock(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The corner radius is twice the stroke width, so rounding grows with line weight. At 22
        // units: s ≈ 1.87 and the radius ≈ 3.74.
        drawRoundRect(
            tint,
            topLeft = Offset(this.size.width * .24f, this.size.height * .46f),
            size = Size(this.size.width * .52f, this.size.height * .36f),
            cornerRadius = CornerRadius(s * 2f, s * 2f),
            style = Stroke(s),
        )
        // Compose measures angles clockwise from 3 o'clock. Starting at 180° and sweeping 180°
        // traces the top half of the oval, giving the shackle. The oval spans y .24 to .56, so the
        // arc's ends sit at y .40, above the body's top edge at .46.
        drawArc(
            tint,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(this.size.width * .34f, this.size.height * .24f),
            size = Size(this.size.width * .32f, this.size.height * .32f),
            style = Stroke(s),
        )
    }
}

/** Accessibility person. */
@Composable
fun IconAccessibility(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // No Stroke style is passed, so the head is a filled disc. Its radius comes from the width
        // only.
        drawCircle(tint, this.size.width * .07f, Offset(this.size.width * .5f, this.size.height * .2f))
        // The arm bar at y .36 crosses the torso line, which starts higher at .3, so the two
        // overlap into a cross.
        drawLine(tint, Offset(this.size.width * .22f, this.size.height * .36f), Offset(this.size.width * .78f, this.size.height * .36f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .3f), Offset(this.size.width * .5f, this.size.height * .6f), s, StrokeCap.Round)
        // Both legs start at the hip point (.5, .6), where the torso ends, and splay symmetrically
        // to .34 and .66.
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .6f), Offset(this.size.width * .34f, this.size.height * .84f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .6f), Offset(this.size.width * .66f, this.size.height * .84f), s, StrokeCap.Round)
    }
}

/** SMS bubble. */
@Composable
fun IconSms(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // Inside apply, this is the Path, so this@Canvas is needed to reach the DrawScope's pixel
        // size.
        val bubble = Path().apply {
            moveTo(this@Canvas.size.width * .2f, this@Canvas.size.height * .24f)
            lineTo(this@Canvas.size.width * .8f, this@Canvas.size.height * .24f)
            lineTo(this@Canvas.size.width * .8f, this@Canvas.size.height * .62f)
            lineTo(this@Canvas.size.width * .42f, this@Canvas.size.height * .62f)
            // The tail runs from the bubble's bottom edge at (.42, .62) down to (.26, .78), then
            // straight back up at x .26.
            lineTo(this@Canvas.size.width * .26f, this@Canvas.size.height * .78f)
            lineTo(this@Canvas.size.width * .26f, this@Canvas.size.height * .62f)
            lineTo(this@Canvas.size.width * .2f, this@Canvas.size.height * .62f)
            // close joins (.2, .62) back to the start point, so the outline has no gap at the
            // top-left corner.
            close()
        }
        // Only a cap is ever set on these strokes, never a join, so the bubble's corners use
        // Stroke's default join.
        drawPath(bubble, tint, style = Stroke(s))
    }
}

/** Battery with a charging bolt. */
@Composable
fun IconBattery(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.08f)
        // The body spans x .16 to .76 and y .34 to .66, and its corners are rounded by 1.5 stroke
        // widths.
        drawRoundRect(
            tint,
            topLeft = Offset(this.size.width * .16f, this.size.height * .34f),
            size = Size(this.size.width * .60f, this.size.height * .32f),
            cornerRadius = CornerRadius(s * 1.5f, s * 1.5f),
            style = Stroke(s),
        )
        // The terminal is a short vertical stroke at x .82, drawn apart from the body's right edge
        // at .76.
        drawLine(tint, Offset(this.size.width * .82f, this.size.height * .44f), Offset(this.size.width * .82f, this.size.height * .56f), s, StrokeCap.Round)
        // The bolt is left open: three segments form a zigzag from (.46, .38) down to (.40, .62).
        val bolt = Path().apply {
            moveTo(this@Canvas.size.width * .46f, this@Canvas.size.height * .38f)
            lineTo(this@Canvas.size.width * .36f, this@Canvas.size.height * .52f)
            lineTo(this@Canvas.size.width * .46f, this@Canvas.size.height * .52f)
            lineTo(this@Canvas.size.width * .40f, this@Canvas.size.height * .62f)
        }
        // Round caps soften the bolt's two free ends.
        drawPath(bolt, tint, style = Stroke(s, cap = StrokeCap.Round))
    }
}

/** ⓘ info mark. */
@Composable
fun IconInfo(tint: Color, modifier: Modifier = Modifier, size: Dp = 14.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.10f)
        // The ring's radius is .42 of the width, so its outline nearly fills the canvas. The
        // stroke is centred on that radius.
        drawCircle(tint, this.size.width * .42f, Offset(this.size.width / 2f, this.size.height / 2f), style = Stroke(s))
        // The stem runs from y .46 to y .7, below the dot.
        drawLine(tint, Offset(this.size.width / 2f, this.size.height * .46f), Offset(this.size.width / 2f, this.size.height * .7f), s, StrokeCap.Round)
        // The dot's radius tracks the stroke width: 0.6 × s gives a filled dot 1.2 strokes wide.
        // It sits at y .32, above the stem's top at .46.
        drawCircle(tint, s * .6f, Offset(this.size.width / 2f, this.size.height * .32f))
    }
}

/** Home (house). */
@Composable
fun IconHome(tint: Color, modifier: Modifier = Modifier, size: Dp = 23.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The two roof lines meet at the apex (.5, .16) and reach out to .13 and .87, wider than
        // the walls.
        drawLine(tint, Offset(this.size.width * .13f, this.size.height * .46f), Offset(this.size.width * .5f, this.size.height * .16f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .16f), Offset(this.size.width * .87f, this.size.height * .46f), s, StrokeCap.Round)
        // The walls are an open path: left wall, floor, right wall. The top stays open, and the
        // wall tops at y .4 end just under the roof lines. At x .23, the left roof line is near y
        // .38.
        val body = Path().apply {
            moveTo(this@Canvas.size.width * .23f, this@Canvas.size.height * .4f)
            lineTo(this@Canvas.size.width * .23f, this@Canvas.size.height * .84f)
            lineTo(this@Canvas.size.width * .77f, this@Canvas.size.height * .84f)
            lineTo(this@Canvas.size.width * .77f, this@Canvas.size.height * .4f)
        }
        // The round join rounds only the two floor corners, since those are the path's only
        // interior vertices.
        drawPath(body, tint, style = Stroke(s, join = StrokeJoin.Round))
    }
}

/** Insights (bar chart). */
@Composable
fun IconInsights(tint: Color, modifier: Modifier = Modifier, size: Dp = 23.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The vertical axis runs from y .2 to .8 at x .17.
        drawLine(tint, Offset(this.size.width * .17f, this.size.height * .2f), Offset(this.size.width * .17f, this.size.height * .8f), s, StrokeCap.Round)
        // The horizontal axis starts from the vertical axis's bottom end, giving an L-shaped
        // frame.
        drawLine(tint, Offset(this.size.width * .17f, this.size.height * .8f), Offset(this.size.width * .84f, this.size.height * .8f), s, StrokeCap.Round)
        // The bars stand on a common baseline at y .66, above the axis. Their heights are .2, .32
        // and .12, so the middle bar is tallest.
        drawLine(tint, Offset(this.size.width * .36f, this.size.height * .66f), Offset(this.size.width * .36f, this.size.height * .46f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .52f, this.size.height * .66f), Offset(this.size.width * .52f, this.size.height * .34f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .68f, this.size.height * .66f), Offset(this.size.width * .68f, this.size.height * .54f), s, StrokeCap.Round)
    }
}

/** + sign. */
@Composable
fun IconPlus(tint: Color, modifier: Modifier = Modifier, size: Dp = 26.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.10f)
        // Both arms span .22 to .78 and cross at the centre, so the plus is symmetric.
        drawLine(tint, Offset(this.size.width * .5f, this.size.height * .22f), Offset(this.size.width * .5f, this.size.height * .78f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .22f, this.size.height * .5f), Offset(this.size.width * .78f, this.size.height * .5f), s, StrokeCap.Round)
    }
}

/** Review (box with a tick). */
@Composable
fun IconReview(tint: Color, modifier: Modifier = Modifier, size: Dp = 23.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The box spans x .2 to .8 and y .18 to .84, and its corner radius is 1.6 stroke widths.
        drawRoundRect(
            tint,
            topLeft = Offset(this.size.width * .2f, this.size.height * .18f),
            size = Size(this.size.width * .6f, this.size.height * .66f),
            cornerRadius = CornerRadius(s * 1.6f, s * 1.6f),
            style = Stroke(s),
        )
        // The tick's short arm runs to the corner at (.46, .64), and the long arm then rises to
        // (.7, .36), inside the box.
        drawLine(tint, Offset(this.size.width * .34f, this.size.height * .52f), Offset(this.size.width * .46f, this.size.height * .64f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .46f, this.size.height * .64f), Offset(this.size.width * .7f, this.size.height * .36f), s, StrokeCap.Round)
    }
}

/** Settings (sliders). */
@Composable
fun IconSettings(tint: Color, modifier: Modifier = Modifier, size: Dp = 23.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The track spans the full .16 to .84 width at y .34.
        drawLine(tint, Offset(this.size.width * .16f, this.size.height * .34f), Offset(this.size.width * .84f, this.size.height * .34f), s, StrokeCap.Round)
        // The knob is a filled disc of radius .1 of the width. The top knob sits right of centre
        // at .62, and the bottom knob sits left at .36, so they read as two sliders.
        drawCircle(tint, this.size.width * .1f, Offset(this.size.width * .62f, this.size.height * .34f))
        drawLine(tint, Offset(this.size.width * .16f, this.size.height * .66f), Offset(this.size.width * .84f, this.size.height * .66f), s, StrokeCap.Round)
        drawCircle(tint, this.size.width * .1f, Offset(this.size.width * .36f, this.size.height * .66f))
    }
}

/** Bell. */
@Composable
fun IconBell(tint: Color, modifier: Modifier = Modifier, size: Dp = 20.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The positional arguments are startAngle 180, sweepAngle 180, useCenter false, then the
        // topLeft and size of the oval. This draws the dome as the top half of an oval spanning y
        // .16 to .64. The dome's ends land at y .40, where the side lines start.
        drawArc(tint, 180f, 180f, false, Offset(this.size.width * .28f, this.size.height * .16f), Size(this.size.width * .44f, this.size.height * .48f), style = Stroke(s, cap = StrokeCap.Round))
        // Each side flares outward from the dome's end at x .28 or .72 to the rim's ends at .2 and
        // .8.
        drawLine(tint, Offset(this.size.width * .28f, this.size.height * .4f), Offset(this.size.width * .2f, this.size.height * .66f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .72f, this.size.height * .4f), Offset(this.size.width * .8f, this.size.height * .66f), s, StrokeCap.Round)
        // The rim joins the two flared ends at y .66.
        drawLine(tint, Offset(this.size.width * .2f, this.size.height * .66f), Offset(this.size.width * .8f, this.size.height * .66f), s, StrokeCap.Round)
        // A 140° sweep starting at 20° passes clockwise through 6 o'clock, so only the lower part
        // of the small oval is drawn. That part forms the clapper under the rim.
        drawArc(tint, 20f, 140f, false, Offset(this.size.width * .42f, this.size.height * .68f), Size(this.size.width * .16f, this.size.height * .12f), style = Stroke(s, cap = StrokeCap.Round))
    }
}

/** Generic transaction (two opposite arrows). */
@Composable
fun IconTxnGeneric(tint: Color, modifier: Modifier = Modifier, size: Dp = 19.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The upper shaft points right at y .4, and its two head strokes converge on its right end
        // at (.74, .4).
        drawLine(tint, Offset(this.size.width * .26f, this.size.height * .4f), Offset(this.size.width * .74f, this.size.height * .4f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .62f, this.size.height * .3f), Offset(this.size.width * .74f, this.size.height * .4f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .62f, this.size.height * .5f), Offset(this.size.width * .74f, this.size.height * .4f), s, StrokeCap.Round)
        // The lower shaft at y .6 is drawn right to left. Its two heads converge on the left end
        // at (.26, .6), so the arrows point opposite ways.
        drawLine(tint, Offset(this.size.width * .74f, this.size.height * .6f), Offset(this.size.width * .26f, this.size.height * .6f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .38f, this.size.height * .5f), Offset(this.size.width * .26f, this.size.height * .6f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .38f, this.size.height * .7f), Offset(this.size.width * .26f, this.size.height * .6f), s, StrokeCap.Round)
    }
}

/** → outgoing arrow. */
@Composable
fun IconArrowOut(tint: Color, modifier: Modifier = Modifier, size: Dp = 19.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // The shaft spans .26 to .74 at mid height, and both head strokes end at the right tip.
        drawLine(tint, Offset(this.size.width * .26f, this.size.height * .5f), Offset(this.size.width * .74f, this.size.height * .5f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .6f, this.size.height * .36f), Offset(this.size.width * .74f, this.size.height * .5f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .6f, this.size.height * .64f), Offset(this.size.width * .74f, this.size.height * .5f), s, StrokeCap.Round)
    }
}

/** ← incoming arrow. */
@Composable
fun IconArrowIn(tint: Color, modifier: Modifier = Modifier, size: Dp = 19.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.085f)
        // This is the ArrowOut geometry mirrored about x .5: .6 becomes .4, and the tip moves to
        // .26.
        drawLine(tint, Offset(this.size.width * .74f, this.size.height * .5f), Offset(this.size.width * .26f, this.size.height * .5f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .4f, this.size.height * .36f), Offset(this.size.width * .26f, this.size.height * .5f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .4f, this.size.height * .64f), Offset(this.size.width * .26f, this.size.height * .5f), s, StrokeCap.Round)
    }
}

/** Person. */
@Composable
fun IconPerson(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        // A slightly lighter 0.078 stroke is shared by the person, briefcase and wallet icons.
        val s = sw(0.078f)
        // The head is an outlined ring of radius .155 of the width, centred at y .32.
        drawCircle(tint, this.size.width * .155f, Offset(this.size.width * .5f, this.size.height * .32f), style = Stroke(s))
        // The shoulders are the top half of an oval spanning y .55 to 1.07. That oval runs past
        // the canvas bottom, but only its upper half is drawn. The arc's ends land at y .81.
        drawArc(tint, 180f, 180f, false, Offset(this.size.width * .18f, this.size.height * .55f), Size(this.size.width * .64f, this.size.height * .52f), style = Stroke(s, cap = StrokeCap.Round))
    }
}

/** Briefcase. */
@Composable
fun IconBusiness(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.078f)
        // The handle is an open three-sided path. Its feet at y .4 touch the case's top edge.
        val roof = Path().apply {
            moveTo(this@Canvas.size.width * .4f, this@Canvas.size.height * .4f)
            lineTo(this@Canvas.size.width * .4f, this@Canvas.size.height * .33f)
            lineTo(this@Canvas.size.width * .6f, this@Canvas.size.height * .33f)
            lineTo(this@Canvas.size.width * .6f, this@Canvas.size.height * .4f)
        }
        // The round cap and join soften the handle's feet and its two top corners.
        drawPath(roof, tint, style = Stroke(s, cap = StrokeCap.Round, join = StrokeJoin.Round))
        // The case spans x .18 to .82 and y .4 to .78, and its corner radius is 1.8 stroke widths.
        drawRoundRect(
            tint,
            topLeft = Offset(this.size.width * .18f, this.size.height * .4f),
            size = Size(this.size.width * .64f, this.size.height * .38f),
            cornerRadius = CornerRadius(s * 1.8f, s * 1.8f),
            style = Stroke(s),
        )
        // The seam crosses the full case width at y .55.
        drawLine(tint, Offset(this.size.width * .18f, this.size.height * .55f), Offset(this.size.width * .82f, this.size.height * .55f), s, StrokeCap.Round)
    }
}

/** Flip: two rails with arrows pointing in opposite directions. */
@Composable
fun IconFlip(tint: Color, modifier: Modifier = Modifier, size: Dp = 16.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.095f)
        // → top rail
        drawLine(tint, Offset(this.size.width * .2f, this.size.height * .36f), Offset(this.size.width * .82f, this.size.height * .36f), s, StrokeCap.Round)
        // The head strokes meet at x .83, just past the rail's end at .82, so the round caps cover
        // the tip.
        drawLine(tint, Offset(this.size.width * .66f, this.size.height * .22f), Offset(this.size.width * .83f, this.size.height * .36f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .66f, this.size.height * .5f), Offset(this.size.width * .83f, this.size.height * .36f), s, StrokeCap.Round)
        // ← bottom rail
        drawLine(tint, Offset(this.size.width * .18f, this.size.height * .64f), Offset(this.size.width * .8f, this.size.height * .64f), s, StrokeCap.Round)
        // On the lower rail, the heads meet at x .17, just past the rail's left end at .18.
        drawLine(tint, Offset(this.size.width * .34f, this.size.height * .5f), Offset(this.size.width * .17f, this.size.height * .64f), s, StrokeCap.Round)
        drawLine(tint, Offset(this.size.width * .34f, this.size.height * .78f), Offset(this.size.width * .17f, this.size.height * .64f), s, StrokeCap.Round)
    }
}

/** Wallet. */
@Composable
fun IconWallet(tint: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    Canvas(modifier.size(size)) {
        val s = sw(0.078f)
        // The body spans x .14 to .86 and y .26 to .76, and its corners are rounded by two stroke
        // widths.
        drawRoundRect(
            tint,
            topLeft = Offset(this.size.width * .14f, this.size.height * .26f),
            size = Size(this.size.width * .72f, this.size.height * .5f),
            cornerRadius = CornerRadius(s * 2f, s * 2f),
            style = Stroke(s),
        )
        // No cap is passed, so the flap line uses drawLine's default butt cap. Its ends stop flush
        // at the box's side edges at .14 and .86.
        drawLine(tint, Offset(this.size.width * .14f, this.size.height * .44f), Offset(this.size.width * .86f, this.size.height * .44f), s)
        // The clasp is a filled dot of radius .05 of the width, placed below the flap line on the
        // right.
        drawCircle(tint, this.size.width * .05f, Offset(this.size.width * .68f, this.size.height * .62f))
    }
}
