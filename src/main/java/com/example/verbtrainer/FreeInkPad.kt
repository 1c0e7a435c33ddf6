package com.example.verbtrainer

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import java.util.IdentityHashMap
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin

// The free ink pad and its brush (moved out of KanjiWriting.kt: the handwriting sheet draws on this
// pad, and the kanji writing pad draws with its brush).
private const val SMOOTH_BASE = 40
private const val BRUSH_HEAD = 0.10f
private const val BRUSH_HEAD_MIN = 0.55f
private const val BRUSH_SPEED_INFLUENCE = 0.45f
private const val INK_DOUBLE_TAP_MS = 300L
private const val INK_TAP_MS = 250L
private const val INK_TAP_NEAR_DP = 40f
private const val INK_TAP_SLOP_DP = 10f
fun polyLen(poly: List<Offset>): Float {
    var s = 0f
    for (i in 0 until poly.size-1)
        s += hypot((poly[i+1].x-poly[i].x).toDouble(), (poly[i+1].y-poly[i].y).toDouble()).toFloat()
    return s
}
/**
 * Arc-length resampling to exactly n points, evenly spaced along the path, keeping the first
 * point. Any shortfall at the end from float rounding is padded with the last point. Fewer than
 * two input points give n copies of that point, or of Offset.Zero when the list is empty.
 */
internal fun resample(poly: List<Offset>, n: Int): List<Offset> {
    if (poly.size < 2) return List(n){ poly.firstOrNull() ?: Offset.Zero }
    val total = polyLen(poly)
    val step = total/(n-1)
    val out = ArrayList<Offset>(n); out.add(poly[0])
    var prev = poly[0]; var acc = 0f; var i = 0
    // After a point is emitted, the same segment is walked again from that point, because i only
    // advances once a segment is used up. One long segment can therefore yield many samples.
    while (out.size < n && i < poly.size-1) {
        val nxt = poly[i+1]
        val seg = hypot((nxt.x-prev.x).toDouble(), (nxt.y-prev.y).toDouble()).toFloat()
        if (acc+seg >= step && seg > 0f) {
            val t = (step-acc)/seg
            val q = Offset(prev.x+t*(nxt.x-prev.x), prev.y+t*(nxt.y-prev.y))
            out.add(q); prev = q; acc = 0f
        } else { acc += seg; prev = nxt; i++ }
    }
    while (out.size < n) out.add(poly.last())
    return out
}
/**
 * Chaikin corner cutting: each pass replaces every segment with points at 1/4 and 3/4 and keeps
 * both endpoints, so n points become 2n. The input is first resampled to 40 points and passes are
 * capped at 4, so the output never exceeds 640 points.
 */
fun smoothPath(poly: List<Offset>, passes: Int): List<Offset> {
    if (passes <= 0 || poly.size < 3) return poly
    val base = if (poly.size > SMOOTH_BASE) resample(poly, SMOOTH_BASE) else poly
    var cur = base
    repeat(passes.coerceAtMost(4)) {
        val out = ArrayList<Offset>(cur.size*2); out.add(cur.first())
        for (i in 0 until cur.size-1) {
            val a = cur[i]; val b = cur[i+1]
            out.add(Offset(0.75f*a.x+0.25f*b.x, 0.75f*a.y+0.25f*b.y))
            out.add(Offset(0.25f*a.x+0.75f*b.x, 0.25f*a.y+0.75f*b.y))
        }
        out.add(cur.last()); cur = out
    }
    return cur
}
// Per-point brush widths: a thin head, optional tail taper and thinning where the pen moved fast.
private fun brushWidths(pts: List<Offset>, times: List<Long>?, width: Float, taper: Float, taperStart: Float): FloatArray {
    val n = pts.size
    val out = FloatArray(n)
    // A stroke with no length returns all-zero widths of full size, not an empty array.
    val total = polyLen(pts).takeIf { it > 0.001f } ?: return out
    val speed = FloatArray(n) { 1f }
    if (times != null && times.size == n) {
        var sum = 0f; var count = 0
        for (i in 1 until n) {
            // dt is held at 1 ms or more so that repeated timestamps cannot divide by zero.
            val dt = (times[i] - times[i-1]).coerceAtLeast(1L).toFloat()
            speed[i] = hypot(pts[i].x - pts[i-1].x, pts[i].y - pts[i-1].y) / dt
            sum += speed[i]; count++
        }
        val mean = if (count > 0) sum / count else 0f
        // Speeds become relative to the mean and are capped at 3. The first point has no speed of
        // its own and borrows the second's. Times of the wrong length leave every speed at 1,
        // which turns speed thinning off.
        if (mean > 1e-6f) for (i in 0 until n) speed[i] = (speed[i] / mean).coerceIn(0f, 3f)
        speed[0] = if (1 < n) speed[1] else 1f
    }
    var acc = 0f
    for (i in 0 until n) {
        if (i > 0) acc += hypot(pts[i].x - pts[i-1].x, pts[i].y - pts[i-1].y)
        val t = (acc / total).coerceIn(0f, 1f)
        // The head ramps from 0.55 at the start to exactly 1.0 at t = 0.10, so there is no step
        // where it ends. With taper 0.6 the width at the very end is 0.4 of full.
        var w = if (t < BRUSH_HEAD) t / BRUSH_HEAD * 0.45f + BRUSH_HEAD_MIN else 1f
        if (t > taperStart && taperStart < 1f) w *= 1f - ((t - taperStart) / (1f - taperStart)).coerceIn(0f, 1f) * taper
        // The speed factor is 1 - (s - 1) * 0.45, clamped to 0.35..1.15. At mean speed it is 1,
        // for a stopped pen 1.15, and at three times the mean 0.35.
        out[i] = w * width * (1f - (speed[i] - 1f) * BRUSH_SPEED_INFLUENCE).coerceIn(0.35f, 1.15f)
    }
    return widthSmoothed(out)
}
// Times for the smoothed points, placed by arc length along the raw points. They are in
// microseconds so close samples keep distinct times; only relative speed is used.
private fun timesAlong(raw: List<Offset>, times: List<Long>?, smooth: List<Offset>): List<Long>? {
    if (times == null || times.size != raw.size || smooth === raw) return times
    val rawTotal = polyLen(raw); val smoothTotal = polyLen(smooth)
    if (rawTotal <= 0.001f || smoothTotal <= 0.001f) return times
    val out = ArrayList<Long>(smooth.size)
    var i = 0; var rawAcc = 0f; var acc = 0f
    for (k in smooth.indices) {
        if (k > 0) acc += hypot(smooth[k].x - smooth[k-1].x, smooth[k].y - smooth[k-1].y)
        val target = acc / smoothTotal * rawTotal
        var seg = 0f
        while (i < raw.size - 1) {
            seg = hypot(raw[i+1].x - raw[i].x, raw[i+1].y - raw[i].y)
            if (rawAcc + seg >= target) break
            rawAcc += seg; i++
        }
        val t = if (i < raw.size - 1 && seg > 0f) ((target - rawAcc) / seg).coerceIn(0f, 1f) else 0f
        val a = times[i] * 1000.0
        val b = times[min(i + 1, raw.size - 1)] * 1000.0
        out.add((a + (b - a) * t).toLong())
    }
    return out
}
private fun widthSmoothed(w: FloatArray): FloatArray {
    if (w.size < 3) return w
    val out = FloatArray(w.size)
    out[0] = w[0]; out[w.size-1] = w[w.size-1]
    // This is 1-2-1 averaging; the two endpoint widths are left as they are.
    for (i in 1 until w.size-1) out[i] = (w[i-1] + w[i]*2f + w[i+1]) / 4f
    return out
}
// Closed outline: left edge forward, through the end point, right edge back.
private fun brushOutline(pts: List<Offset>, widths: FloatArray): Path {
    val path = Path()
    if (pts.size < 2) return path
    val left = ArrayList<Offset>(pts.size); val right = ArrayList<Offset>(pts.size)
    for (i in pts.indices) {
        val half = widths[i] / 2f
        // Normals come from the neighbours on both sides, and end points use their single
        // neighbour. Coinciding neighbours give a zero normal, so that point gets no width instead
        // of dividing by zero.
        val prev = pts[max(0, i-1)]; val next = pts[min(pts.size-1, i+1)]
        val dx = next.x - prev.x; val dy = next.y - prev.y
        val len = hypot(dx, dy).takeIf { it > 0.0001f } ?: 1f
        val nx = -dy / len; val ny = dx / len
        left.add(Offset(pts[i].x + nx*half, pts[i].y + ny*half))
        right.add(Offset(pts[i].x - nx*half, pts[i].y - ny*half))
    }
    path.moveTo(left.first().x, left.first().y)
    for (i in 1 until left.size) path.lineTo(left[i].x, left[i].y)
    path.lineTo(pts.last().x, pts.last().y)
    for (i in right.indices.reversed()) path.lineTo(right[i].x, right[i].y)
    path.close()
    return path
}
fun DrawScope.drawBrush(pts: List<Offset>, times: List<Long>?, width: Float, taper: Float, taperStart: Float, color: Color, alpha: Float) {
    if (pts.size < 2 || width <= 0f) return
    val widths = brushWidths(pts, times, width, taper, taperStart)
    if (widths.isEmpty()) return
    drawPath(brushOutline(pts, widths), color, alpha)
    // The outline starts flat across the first point; this circle rounds the start.
    drawCircle(color, widths.first() / 2f, pts.first(), alpha)
}
@Composable
fun FreeInkPad(
    state: InkPadState,
    onSize: (Float, Float) -> Unit = { _, _ -> },
    ratio: Float = 1f,
    grid: InkGrid = InkGrid.AUTO,
    gridRows: Int = 2,
    paper: Color,
    line: Color,
    ink: Color,
    smoothing: Int,
    width: Float,
    taper: Float,
    taperStart: Float,
    onDoubleTap: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    useKanjiBrush: Boolean = false,
) {
    val density = LocalDensity.current
    val ribbon = remember { KanjiBrushRibbon(64) }
    // Built brush paths per finished stroke, dropped when the strokes or smoothing change.
    val cache = remember(state, state.revision, smoothing) { IdentityHashMap<InkStroke, Pair<Float, Path>>() }
    Canvas(
        modifier.fillMaxWidth().aspectRatio(ratio)
            .onSizeChanged { onSize(it.width.toFloat(), it.height.toFloat()) }
            .pointerInput(state, onDoubleTap) {
                // These are kept outside awaitEachGesture so they survive between gestures. They
                // reset only when the pointer input restarts.
                var lastTapAt = 0L
                var lastTapPos = Offset.Zero
                val slop = INK_TAP_SLOP_DP.dp.toPx()
                val near = INK_TAP_NEAR_DP.dp.toPx()
                awaitEachGesture {
                    val down = awaitFirstDown()
                    down.consume()
                    state.begin(down.position)
                    var moved = false
                    var upAt = down.uptimeMillis
                    while (true) {
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        upAt = change.uptimeMillis
                        if (!change.pressed) break
                        if ((change.position - down.position).getDistance() > slop) moved = true
                        state.extend(change.position)
                        change.consume()
                    }
                    // A tap moved no more than 10 dp and lasted under 250 ms. Taps are dropped
                    // instead of inked only when onDoubleTap is set; otherwise a tap leaves a dot.
                    val isTap = !moved && upAt - down.uptimeMillis < INK_TAP_MS
                    if (isTap && onDoubleTap != null) {
                        state.cancelLive()
                        // The second down must come within 300 ms of the first tap's release and
                        // within 40 dp of it. Clearing lastTapAt stops a third tap from counting
                        // as another double tap.
                        if (down.uptimeMillis - lastTapAt < INK_DOUBLE_TAP_MS &&
                            (down.position - lastTapPos).getDistance() < near) {
                            lastTapAt = 0L
                            onDoubleTap()
                        } else {
                            lastTapAt = upAt
                            lastTapPos = down.position
                        }
                    } else {
                        state.end()
                    }
                }
            }
    ) {
        state.liveRevision
        drawRect(paper)
        drawRect(line, style = Stroke(1f))
        val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 12f))
        if (grid == InkGrid.SQUARES) {
            val cell = size.height / gridRows.coerceAtLeast(1)
            var y = cell
            // The half-pixel margin stops accumulated float error from drawing a line over the
            // border.
            while (y < size.height - 0.5f) {
                drawLine(line, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                y += cell
            }
            var x = cell
            while (x < size.width - 0.5f) {
                drawLine(line, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                x += cell
            }
        } else if (ratio < 1.5f) {
            drawLine(line, Offset(size.width / 2f, 0f), Offset(size.width / 2f, size.height), strokeWidth = 1f, pathEffect = dash)
            drawLine(line, Offset(0f, size.height / 2f), Offset(size.width, size.height / 2f), strokeWidth = 1f, pathEffect = dash)
        } else {
            // Wide pads get one dashed column per unit of ratio, so ratio 3 gives dividers at 1/3
            // and 2/3.
            val cols = round(ratio).toInt().coerceAtLeast(2)
            for (c in 1 until cols) {
                val x = size.width * c / cols
                drawLine(line, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f, pathEffect = dash)
            }
        }
        val strokePx = size.width * 0.022f * width
        // The brush is 8/109 of a cell, or of the shorter side. For example, a 218 px cell at
        // width 1 gives 16 px.
        val brushPx = (if (grid == InkGrid.SQUARES) size.height / gridRows.coerceAtLeast(1)
            else min(size.width, size.height)) / 109f * 8f * width
        fun drawPoints(pts: List<Offset>, times: List<Long>?, alpha: Float, stroke: InkStroke? = null) {
            if (useKanjiBrush && stroke != null) {
                val cached = cache[stroke]
                // A cached path is reused only if it was built at the current brush size;
                // otherwise it is rebuilt and replaces the entry.
                if (cached != null && cached.first == brushPx) {
                    drawPath(cached.second, ink, alpha)
                    return
                }
            }
            val smooth = smoothPath(pts, smoothing)
            if (smooth.size < 2) return
            if (!useKanjiBrush) {
                if (taper > 0f) {
                    drawBrush(smooth, timesAlong(pts, times, smooth), strokePx, taper, taperStart, ink, alpha)
                    return
                }
                val path = Path()
                path.moveTo(smooth[0].x, smooth[0].y)
                for (i in 1 until smooth.size) path.lineTo(smooth[i].x, smooth[i].y)
                drawPath(path, ink, alpha, style = Stroke(strokePx, cap = StrokeCap.Round, join = StrokeJoin.Round))
                return
            }
            val len = polyLen(smooth)
            if (len <= 0.001f || brushPx <= 0f) return
            // Evenly spaced samples, roughly one per sixteenth of the brush width.
            val n = (ceil(len / max(0.5f, brushPx / 16f)).toInt() + 1).coerceIn(2, 2048)
            val even = resample(smooth, n)
            val xy = FloatArray(n * 2)
            for (k in even.indices) {
                xy[k * 2] = even[k].x
                xy[k * 2 + 1] = even[k].y
            }
            val ribbonPath = ribbon.build(xy, 1f, brushPx)
            // Only finished strokes are cached. The live stroke has no InkStroke and is rebuilt on
            // every draw.
            if (stroke != null) {
                val copy = Path()
                copy.addPath(ribbonPath)
                cache[stroke] = brushPx to copy
            }
            drawPath(ribbonPath, ink, alpha)
        }
        for (stroke in state.strokes) drawPoints(stroke.points, stroke.times, 0.9f, stroke)
        drawPoints(state.livePoints(), state.liveTimes(), 0.6f)
    }
}
