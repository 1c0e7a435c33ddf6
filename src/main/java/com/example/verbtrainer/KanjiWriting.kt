/*
 * Implements a kanji handwriting pad in Compose: it maps reference stroke coordinates onto a
 * square canvas fitted to the rendered glyph, then draws the grid, finished strokes, hints and the
 * stroke in progress, passing each touch gesture to kanjiWritingPadTouch with a WritingState. The
 * pad writes smoothing and the grid mapping into that shared state during composition and reads
 * its path, progress index, verdict and finished flag back when drawing. Geometry helpers measure
 * how far one polyline strays from another and how bent a stroke is. Other helpers list the kanji
 * that have stroke data, ordered by stroke count.
 */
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

private const val STROKE_REFS_ASSET = "stroke_refs.txt"
/**
 * Length in milliseconds of the fade from the individual finished strokes to the solid accent
 * glyph.
 */
private const val FINISH_MS = 420
private const val REFS_BRUSH = 10f
private const val SAMPLE = 48
/**
 * Default deviation and endpoint tolerances, in the same grid units as the stroke coordinates.
 */
const val WRITE_TOL_DEV_DEFAULT = 15f
const val WRITE_TOL_END_DEFAULT = 30f
/**
 * Projects p onto segment ab, clamps the projection to the segment and returns the remaining
 * distance; a=(0,0), b=(10,0), p=(15,3) gives t=1.5 clamped to 1, so the distance is to (10,0),
 * about 5.83. A zero-length segment falls back to the distance from a.
 */
private fun distToSeg(p: Offset, a: Offset, b: Offset): Float {
    val dx = b.x - a.x; val dy = b.y - a.y
    val len2 = dx*dx + dy*dy
    if (len2 < 1e-9f) return hypot((p.x-a.x).toDouble(), (p.y-a.y).toDouble()).toFloat()
    val t = (((p.x-a.x)*dx + (p.y-a.y)*dy)/len2).coerceIn(0f,1f)
    return hypot((p.x-(a.x+t*dx)).toDouble(), (p.y-(a.y+t*dy)).toDouble()).toFloat()
}
/**
 * Distance from p to the nearest segment of the polyline; a one-point polyline is treated as a
 * point, and an empty list yields Float.MAX_VALUE because the loop never runs.
 */
private fun distToPoly(p: Offset, poly: List<Offset>): Float {
    if (poly.size == 1) return hypot((p.x-poly[0].x).toDouble(), (p.y-poly[0].y).toDouble()).toFloat()
    var best = Float.MAX_VALUE
    for (i in 0 until poly.size-1) best = min(best, distToSeg(p, poly[i], poly[i+1]))
    return best
}
/**
 * Compares both ways: dev is the worst distance of any resampled user point from the reference
 * line, miss is the worst distance of any resampled reference point from the user line, so a short
 * stroke that stays on the reference still gets a large miss. The last flag is true when the user
 * started at least as near the reference start as the reference end, which tells the stroke's
 * direction.
 */
fun scoreAgainst(user: List<Offset>, ref: List<Offset>): WriteScore {
    val a = resample(user, 48); val r = resample(ref, 48)
    var dev = 0f; for (p in a) dev = max(dev, distToPoly(p, ref))
    var miss = 0f; for (p in r) miss = max(miss, distToPoly(p, user))
    val sc = hypot((a.first().x-ref.first().x).toDouble(), (a.first().y-ref.first().y).toDouble()).toFloat()
    val ec = hypot((a.last().x-ref.last().x).toDouble(), (a.last().y-ref.last().y).toDouble()).toFloat()
    val ce = hypot((a.first().x-ref.last().x).toDouble(), (a.first().y-ref.last().y).toDouble()).toFloat()
    return WriteScore(dev, miss, sc, ec, sc <= ce)
}
/**
 * Keyed on both arguments, so a new character or new stroke data gives a fresh WritingState and
 * the old progress is dropped.
 */
@Composable
fun rememberWritingState(char: String, data: KanjiStrokeData): WritingState =
    remember(char, data) { WritingState(char, data) }
/**
 * Maps grid points to pixels and scales the width by the map; any positive taper hands the points
 * and optional timestamps to drawBrush, otherwise a round-capped polyline is drawn. pts must hold
 * at least one point.
 */
private fun DrawScope.drawStrokeLine(pts: List<Offset>, map: WriteMap, widthGrid: Float, color: Color, alpha: Float,
                                     taper: Float = 0f, taperStart: Float = 1f, times: List<Long>? = null) {
    val mapped = pts.map { Offset(map.x(it.x), map.y(it.y)) }
    if (taper > 0f) {
        drawBrush(mapped, times, widthGrid * map.scale(), taper, taperStart, color, alpha)
        return
    }
    val path = Path()
    path.moveTo(mapped[0].x, mapped[0].y)
    for (i in 1 until mapped.size) path.lineTo(mapped[i].x, mapped[i].y)
    drawPath(path, color, alpha, style = Stroke(widthGrid * map.scale(), cap = StrokeCap.Round, join = StrokeJoin.Round))
}
@Composable
fun KanjiWritingPad(
    state: WritingState,
    tolDev: Float,
    tolEnd: Float,
    mode: WritePaintMode,
    smoothing: Int,
    widthMul: Float,
    taper: Float,
    taperStart: Float,
    showHint: Boolean,
    showGlyph: Boolean,
    paper: Color,
    line: Color,
    ink: Color,
    guide: Color,
    accent: Color,
    okColor: Color,
    badColor: Color,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Stays 0 until the first size callback, so the first frame gets no layout or placement and
    // draws only the grid.
    var boxPx by remember { mutableStateOf(0) }
    // Assigned during composition so the state's smoothing always matches the parameter the touch
    // handling sees.
    state.smoothing = smoothing
    // The glyph fills 78% of the pad width, leaving a margin round it.
    val glyphPx = boxPx * 0.78f
    val style = LocalTextStyle.current.copy(
        fontSize = with(density) { glyphPx.toSp() },
        fontWeight = FontWeight.Medium,
        lineHeight = with(density) { glyphPx.toSp() })
    val layout = remember(state.char, glyphPx, style) {
        if (glyphPx <= 0f) null else measurer.measure(AnnotatedString(state.char), style)
    }
    // Grid-to-pixel mapping and the glyph's draw origin, centred on the pad.
    val placement = remember(state.char, glyphPx, layout) {
        val outline = if (glyphPx <= 0f) null else glyphOutline(context, state.char, glyphPx)
        if (layout != null && outline != null) {
            val bounds = outline.second
            // The scale comes from the larger side of the glyph outline's bounds divided by a
            // fixed constant.
            val scale = max(bounds.width(), bounds.height()) / 93.74f
            val half = boxPx / 2f
            // The origin shifts the text so the outline's bounds centre lands on the pad centre;
            // firstBaseline is added because the bounds are measured from the baseline, while
            // drawText takes a top-left corner.
            Triple(WriteMap(half, scale), Offset(half - bounds.centerX(), half - (layout.firstBaseline + bounds.centerY())), layout)
        } else null
    }
    // Shares the mapping with the state; it becomes null while the pad has no size yet.
    state.map = placement?.first
    val finishAnim by animateFloatAsState(if (state.finished) 1f else 0f, tween(FINISH_MS), label = "writeFinish")
    Canvas(
        modifier.fillMaxWidth().aspectRatio(1f)
            .onSizeChanged { boxPx = it.width }
            .pointerInput(state, tolDev, tolEnd) {
                // Restarts the gesture loop whenever the state or either tolerance changes, so
                // each new gesture uses the current values.
                awaitEachGesture { kanjiWritingPadTouch(state, tolDev, tolEnd) }
            }
    ) {
        drawRect(paper)
        drawRect(line, style = Stroke(1f))
        val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 12f))
        drawLine(line, Offset(size.width / 2f, 0f), Offset(size.width / 2f, size.height), strokeWidth = 1f, pathEffect = dash)
        drawLine(line, Offset(0f, size.height / 2f), Offset(size.width, size.height / 2f), strokeWidth = 1f, pathEffect = dash)
        // Without a placement only the paper and guide cross are drawn.
        val (map, origin, glyph) = placement ?: return@Canvas
        if (showGlyph) drawText(glyph, color = ink.copy(alpha = 0.13f), topLeft = origin)
        // In HAND mode a finished stroke shows the user's own recorded line when one exists,
        // otherwise the reference stroke.
        val strokeOf: (Int) -> List<Offset> = { i ->
            if (mode == WritePaintMode.HAND) state.handStrokes[i] ?: state.stroke(i) else state.stroke(i)
        }
        // Finished strokes fade from alpha 1 towards 0.1 as the finish animation runs, while the
        // accent glyph fades in over them; at the animation's end the strokes are skipped.
        if (finishAnim < 1f) {
            for (s in state.done) {
                drawStrokeLine(strokeOf(s), map, state.widthOf(s) * widthMul, accent, 1f - finishAnim * 0.9f,
                    taper, taperStart, state.handTimes[s])
            }
        }
        if (finishAnim > 0f) drawText(glyph, color = accent.copy(alpha = finishAnim), topLeft = origin)
        // The hint is a wide faint copy of the next reference stroke, shown when hints are on or
        // the state asks to reveal one.
        if (state.idx < state.total && (showHint || state.revealHint)) {
            drawStrokeLine(state.stroke(state.idx), map, state.widthOf(state.idx) * widthMul, guide, 0.34f)
        }
        if (state.idx < state.total && (showHint || state.revealHint)) {
            val ref = state.stroke(state.idx)
            val guidePath = Path()
            guidePath.moveTo(map.x(ref[0].x), map.y(ref[0].y))
            for (i in 1 until ref.size) guidePath.lineTo(map.x(ref[i].x), map.y(ref[i].y))
            drawPath(guidePath, guide, style = Stroke(density.density * 1.5f, cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 10f))))
            drawCircle(accent, density.density * 4.5f, Offset(map.x(ref[0].x), map.y(ref[0].y)))
            // Arrow head at the stroke end, pointing along the last segment.
            val prev = ref[ref.size - 2]; val end = ref.last()
            val angle = atan2((end.y - prev.y).toDouble(), (end.x - prev.x).toDouble()).toFloat()
            val tip = Offset(map.x(end.x), map.y(end.y))
            val head = density.density * 9f
            val arrow = Path()
            arrow.moveTo(tip.x, tip.y)
            arrow.lineTo(tip.x - cos(angle - 0.42f) * head, tip.y - sin(angle - 0.42f) * head)
            arrow.lineTo(tip.x - cos(angle + 0.42f) * head, tip.y - sin(angle + 0.42f) * head)
            arrow.close()
            drawPath(arrow, accent)
        }
        // Read so the canvas redraws while the path grows.
        state.pathRevision
        if (state.path.size > 1) {
            val pts = smoothPath(state.path, smoothing)
            // Green or red appears only after the pen lifts; while drawing, and with no verdict,
            // the ink colour is used.
            val color = if (state.drawing) ink else when (state.verdict) {
                WriteVerdict.OK -> okColor
                WriteVerdict.NONE -> ink
                else -> badColor
            }
            // The index is capped at total - 1 so widthOf stays in range once every stroke is done
            // and idx equals total.
            drawStrokeLine(pts, map, state.widthOf(state.idx.coerceAtMost(state.total - 1)) * widthMul, color,
                if (state.drawing) 0.55f else 0.85f, taper, taperStart, state.pathTimes)
        }
    }
}
/**
 * Largest distance of any interior point from the chord between the first and last points; for
 * (0,0), (5,4), (10,0) it is 4. Fewer than three points count as straight and return 0.
 */
fun strokeBend(pts: List<Pair<Float, Float>>): Float {
    if (pts.size < 3) return 0f
    val s = Offset(pts.first().first, pts.first().second)
    val e = Offset(pts.last().first, pts.last().second)
    var dev = 0f
    for (i in 1 until pts.size-1) dev = max(dev, distToSeg(Offset(pts[i].first, pts[i].second), s, e))
    return dev
}
/**
 * Strokes with fewer strokes come first, ties broken by the character string.
 */
fun writableKanji(ctx: Context): List<WritableKanji> =
    StrokeRefs.load(ctx).entries.map { WritableKanji(it.key, it.value) }
        .sortedWith(compareBy({ it.data.strokes.size }, { it.char }))
/**
 * A stroke counts as straight when no point strays 3 grid units or more from its chord.
 */
fun straightStrokes(data: KanjiStrokeData): Int =
    data.strokes.count { abs(strokeBend(it)) < 3f }
