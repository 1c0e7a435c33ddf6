package com.example.verbtrainer

import android.content.Context
import android.graphics.PathMeasure
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.TextUnit
import androidx.core.graphics.PathParser
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** Length of the cross-fade from the brush strokes to the font glyph. */
private const val TRANSITION_MS = 1800
private const val COMPLETE_HOLD_MS = 1000
private const val GHOST_ALPHA = 0.13f   // faint full-stroke pre-draw path
private const val COOLING_MS = 240f     // fade from the reveal color to the ink after a stroke ends
// From this stroke count on, brush width and tempo shrink.
private const val DENSE_FROM = 10
/** Narrowest brush width for dense glyphs. */
private const val DENSE_MIN_WIDTH = 3.5f
/** Floor for the tempo multiplier of dense glyphs. */
private const val DENSE_MIN_TEMPO = 0.5f
/** Gap after a stroke before the next one starts, scaled by tempo. */
private const val STROKE_GAP_MS = 220
private const val FONT_HOLD_MS = 2_000
/** Fade-out of the finished glyph before a loop restarts. */
private const val RESET_FADE_MS = 450

/** Brush cap-width from stroke count (plateau ≤ 10, then sqrt ramp). */
private fun brushWidthFor(strokes: Int): Float =
    if (strokes <= DENSE_FROM) 8f else max(DENSE_MIN_WIDTH, 8f * sqrt(DENSE_FROM.toFloat() / strokes))

/** Stroke tempo multiplier (1 up to 10 strokes, then shrinking to the floor). */
private fun tempoFor(strokes: Int): Float =
    if (strokes <= DENSE_FROM) 1f else max(DENSE_MIN_TEMPO, DENSE_FROM.toFloat() / strokes)

/**
 * Draws [char] stroke by stroke with a brush ribbon, then cross-fades into
 * the font glyph. Shows plain [Text] while (or if) no stroke data can be
 * prepared.
 */
@Composable
fun KanjiBrushGlyph(
    char: String,
    fontSize: TextUnit,
    color: Color,
    modifier: Modifier,
    revealColor: Color,
    loop: Boolean,
    onDoubleTap: (() -> Unit)?,
    /** Style for measuring and for the fallback [Text]; defaults to the
     *  local text style at [fontSize] with medium weight. */
    textStyle: TextStyle? = null,
    /** Changing it restarts the animation. */
    replayKey: Int = 0,
    /** Tap while running pauses on the finished drawing; tap again, or
     *  after completion, replays from the start. */
    interactive: Boolean = true,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val style = textStyle ?: LocalTextStyle.current.copy(
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        lineHeight = fontSize,
    )
    val textMeasurer = rememberTextMeasurer()
    val result = remember(char, style, density) { textMeasurer.measure(AnnotatedString(char), style) }

    val fontSizePx = with(density) { fontSize.toPx() }
    val rawPrepared by produceState<BrushPrepared?>(initialValue = null, char, fontSizePx, result) {
        // Clears the previous result so the fallback text shows while new stroke data loads.
        value = null
        value = withContext(Dispatchers.IO) {
            val curves = try {
                // Stroke paths for every character; none if any is missing.
                char.map { KanjiAnimationPaths.get(context, it.toString()) ?: return@withContext null }
            } catch (e: Exception) {
                return@withContext null
            }
            // Path parsing and sampling are CPU work, so they move off the IO dispatcher used for
            // loading.
            withContext(Dispatchers.Default) {
                try {
                    prepareBrushText(context, char, fontSizePx, result, curves)
                } catch (e: RuntimeException) {
                    null // degenerate glyphs keep the animation-free fallback
                }
            }
        }
    }
    // A result prepared for a previous character is never shown.
    val prepared = rawPrepared?.takeIf { it.char == char }

    if (prepared == null) {
        // Static glyph until (or unless) the brush paths are available.
        val fallbackModifier =
            if (onDoubleTap == null) modifier
            else modifier.pointerInput(char) {
                detectTapGestures(onDoubleTap = { onDoubleTap() })
            }
        Text(
            text = char,
            modifier = fallbackModifier,
            style = style,
            color = color,
        )
        return
    }

    // An unspecified color falls back to the theme's onSurface.
    val ink = color.takeIf { it != Color.Unspecified } ?: MaterialTheme.colorScheme.onSurface
    // Strokes that just finished are tinted with this color before cooling to the ink.
    val reveal = if (revealColor != Color.Unspecified) revealColor else ink

    // Animates only while the lifecycle is at least STARTED.
    val lifecycleOwner = LocalLifecycleOwner.current.lifecycle
    // Seeded from the current state, so the first composition does not animate while stopped
    // before the observer reports.
    var inForeground by remember(lifecycleOwner) {
        mutableStateOf(lifecycleOwner.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, _ ->
            inForeground = lifecycleOwner.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        lifecycleOwner.addObserver(observer)
        onDispose { lifecycleOwner.removeObserver(observer) }
    }

    // Elapsed animation time in milliseconds.
    val progress = remember(prepared) { Animatable(0f) }
    var replayGeneration by remember(char) { mutableIntStateOf(0) }
    var paused by remember(char) { mutableStateOf(false) }
    LaunchedEffect(prepared, replayGeneration, replayKey, loop, inForeground, paused) {
        if (paused) {
            // Paused shows the finished drawing.
            progress.snapTo(prepared.fadeStart.toFloat())
            return@LaunchedEffect
        }
        if (!inForeground) return@LaunchedEffect // pause painting while hidden
        val durationScale = coroutineContext[MotionDurationScale]
        // A one-shot run ends exactly at fadeStart, where the loop fade has not begun. Only
        // looping adds the reset fade.
        val duration = prepared.fadeStart + (if (loop) RESET_FADE_MS else 0)
        while (true) {
            // Animations switched off: show the finished drawing at rest.
            if ((durationScale?.scaleFactor ?: 1f) <= 0f) {
                progress.snapTo(prepared.fadeStart.toFloat())
                return@LaunchedEffect
            }
            progress.snapTo(0f)
            progress.animateTo(
                duration.toFloat(),
                animationSpec = tween(
                    durationMillis = duration,
                    easing = LinearEasing,
                ),
            )
            if ((durationScale?.scaleFactor ?: 1f) <= 0f) {
                break // avoid a tight reset-and-redraw loop
            }
            if (!loop) return@LaunchedEffect
        }
        // Reached only when animations were switched off mid-run, leaving the finished drawing at
        // rest.
        progress.snapTo(prepared.fadeStart.toFloat())
    }

    // Scratch builder for partially drawn strokes, sized for the longest stroke.
    val ribbon = remember(prepared) {
        // One builder is shared across all strokes, so its capacity must fit the stroke with the
        // most sample points.
        KanjiBrushRibbon(prepared.strokes.maxOf { it.segments + 1 })
    }
    // Layer paint for fading the strokes out as the font glyph fades in.
    val ghostFill = remember { Paint() }
    // Layer paint for the loop's fade-out of the whole glyph.
    val savedCurtain = remember { Paint() }

    Canvas(
        modifier
            .size(
                with(density) { result.size.width.toDp() },
                with(density) { result.size.height.toDp() },
            )
            .then(
                if (!interactive) {
                    if (onDoubleTap == null) Modifier
                    else Modifier.pointerInput(prepared, onDoubleTap) {
                        detectTapGestures(onDoubleTap = { onDoubleTap() })
                    }
                } else Modifier.pointerInput(prepared, loop, onDoubleTap) {
                    detectTapGestures(
                        onDoubleTap = { onDoubleTap?.invoke() },
                        onTap = {
                            // Completed one-shot run or paused → replay;
                            // otherwise pause.
                            val settled = !loop && progress.value >= prepared.fadeStart.toFloat()
                            when {
                                paused || settled -> {
                                    paused = false
                                    // Bumping the generation restarts the effect, which snaps
                                    // progress back to 0.
                                    replayGeneration++
                                }
                                else -> paused = true
                            }
                        },
                    )
                },
            ),
    ) {
        val t = progress.value
        val transitionProgress = smoother(unit((t - prepared.transitionStart) / TRANSITION_MS))
        // Only used in loop mode: fades the whole glyph out before the restart.
        val fadeProgress = smooth(unit((t - prepared.fadeStart) / RESET_FADE_MS))
        val curtain = if (loop) 1f - fadeProgress else 1f
        val captureRect = Rect(Offset.Zero, size)

        drawIntoCanvas { canvas ->
            savedCurtain.alpha = curtain
            // The whole glyph goes into one layer with the curtain alpha, so overlapping paths
            // fade as a unit instead of darkening where they overlap.
            canvas.saveLayer(captureRect, savedCurtain)
            try {
                if (transitionProgress < 1f) {
                    ghostFill.alpha = 1f - transitionProgress
                    // A second layer fades all strokes together as the font glyph fades in. It is
                    // skipped once the cross-fade is complete.
                    canvas.saveLayer(captureRect, ghostFill)
                    try {
                        withTransform({
                            translate(prepared.origin.x, prepared.origin.y)
                            scale(prepared.scale, prepared.scale, pivot = Offset.Zero)
                        }) {
                            // The faint ghost of every stroke is drawn first so the live strokes
                            // paint over it.
                            for (stroke in prepared.strokes) {
                                withTransform({
                                    translate(stroke.origin.x, stroke.origin.y)
                                    scale(stroke.scale, stroke.scale, pivot = Offset.Zero)
                                }) {
                                    drawPath(
                                        stroke.full,
                                        color = ink.copy(alpha = ink.alpha * GHOST_ALPHA),
                                    )
                                }
                            }
                            for (stroke in prepared.strokes) {
                                // A stroke draws nothing until its start time has passed.
                                if (t <= stroke.startMs) continue
                                val localProgress = smooth(
                                    unit((t - stroke.startMs) / stroke.durationMs),
                                )
                                val path =
                                    if (localProgress >= 1f) stroke.full
                                    else ribbon.build(stroke.xy, localProgress, stroke.width)
                                // Cooling counts from the stroke's end. The reveal overlay fades
                                // over 240 ms on top of the ink already drawn.
                                val cooling = unit((t - stroke.endMs) / COOLING_MS)
                                withTransform({
                                    translate(stroke.origin.x, stroke.origin.y)
                                    scale(stroke.scale, stroke.scale, pivot = Offset.Zero)
                                }) {
                                    drawPath(path, color = ink)
                                    if (cooling < 1f) drawPath(
                                        path,
                                        color = reveal.copy(alpha = reveal.alpha * (1f - cooling)),
                                    )
                                }
                            }
                        }
                    } finally {
                        canvas.restore()
                    }
                }
                // The glyph is drawn after the stroke layer is restored but still inside the
                // curtain layer, so the loop fade covers it too.
                if (transitionProgress > 0f) drawText(
                    result,
                    color = ink.copy(alpha = ink.alpha * transitionProgress),
                    blendMode = BlendMode.Plus,
                )
            } finally {
                canvas.restore()
            }
        }
    }
}

private fun unit(value: Float): Float = value.coerceIn(0f, 1f)

/**
 * Smoothstep, 3t² − 2t³, has zero slope at 0 and 1, for example smooth(0.25) = 0.15625. Inputs are
 * clamped by unit first.
 */
private fun smooth(t: Float): Float = t * t * (3f - 2f * t)

/**
 * Smootherstep, 6t⁵ − 15t⁴ + 10t³, is flatter at both ends, for example smoother(0.25) ≈ 0.1035.
 */
private fun smoother(t: Float): Float = t * t * t * (t * (t * 6f - 15f) + 10f)

/**
 * Prepares [text] for brushing: a single character directly (kana fitted to
 * their ink box), several characters each fitted, placed at their layout
 * position and drawn one after another.
 */
private fun prepareBrushText(
    context: Context,
    text: String,
    fontSizePx: Float,
    result: TextLayoutResult,
    curves: List<List<String>>,
): BrushPrepared? {
    // Only a lone character in the hiragana and katakana blocks (U+3040 to U+30FF) is fitted to
    // its ink box. Other single characters keep the fixed grid mapping.
    if (text.length == 1) return prepareBrush(
        context, text, fontSizePx, result.firstBaseline, curves.single(),
        fitCurves = text[0].code in 0x3040..0x30FF,
    )

    val all = ArrayList<BrushStroke>()
    // Running start offset in ms. Each later character begins STROKE_GAP_MS after the previous
    // character's last stroke ends, and this gap is not scaled by tempo.
    var globalNs = 0
    for ((i, ch) in text.withIndex()) {
        val prepared = prepareBrush(
            context, ch.toString(), fontSizePx, result.firstBaseline, curves[i],
            fitCurves = true,
        ) ?: return null
        val adv = result.getHorizontalPosition(i, true)
        for (s in prepared.strokes) {
            s.startMs += globalNs
            // Each stroke carries its character's fit and layout offset, so the combined result
            // below uses scale 1 and a zero origin as an identity outer transform.
            s.scale = prepared.scale
            s.origin = prepared.origin + Offset(adv, 0f)
            all.add(s)
        }
        // all is never empty here, because prepareBrush returns null rather than an empty stroke
        // list.
        globalNs = all.last().endMs + STROKE_GAP_MS
    }
    return if (all.isEmpty()) null else BrushPrepared(text, all, 1f, Offset.Zero)
}

/** Builds the strokes of one character and maps KanjiVG's 109-unit grid onto the glyph's ink box. */
private fun prepareBrush(
    context: Context,
    char: String,
    fontSizePx: Float,
    baseline: Float,
    curves: List<String>,
    fitCurves: Boolean = false,
): BrushPrepared? {
    val tb = glyphOutline(context, char, fontSizePx)?.second ?: return null

    // Scales so the larger side of the ink box spans 93.74 grid units. For example, a 187.48 px
    // wide box gives scale 2, and half the 109-unit grid becomes 109 px.
    var scale = max(tb.width(), tb.height()) / 93.74f
    val tbCx = tb.centerX()
    // 54.5 is the center of KanjiVG's 109-unit grid.
    val half = 54.5f * scale
    var originX = tbCx - half
    // Places the grid center on the ink box center. The box's vertical center is offset by the
    // baseline, so the grid lines up with where the measured text draws.
    var originY = baseline + tb.centerY() - half

    // Twenty strokes give width 8·√0.5 ≈ 5.66 and tempo 0.5. Sixty strokes would give about 3.27,
    // so the width floor of 3.5 applies.
    val width = brushWidthFor(curves.size)
    val tempo = tempoFor(curves.size)

    val built = ArrayList<BrushStroke>(curves.size)
    var nextStart = 0
    for (curve in curves) {
        val scaled = PathParser.createPathFromPathData(curve) ?: return null
        val measure = PathMeasure(scaled, false)
        val length = measure.length
        // A zero-length or non-finite stroke drops the whole character back to the plain text.
        if (!length.isFinite() || length <= 0f) return null
        // Sample the centerline at evenly spaced points, at least 12 segments.
        val segments = max(12, ceil(length * 2f).toInt())
        val xy = FloatArray((segments + 1) * 2)
        val pos = FloatArray(2)
        for (i in 0..segments) {
            if (!measure.getPosTan(i * length / segments, pos, null)) return null
            xy[i * 2] = pos[0]
            xy[i * 2 + 1] = pos[1]
        }
        // Duration is 12 ms per grid unit, clamped to 300..1150 and then scaled by tempo. A
        // 50-unit stroke takes 600 ms, or 300 ms at tempo 0.5.
        val stroke = BrushStroke(
            xy,
            nextStart,
            ((length * 12f).toInt().coerceIn(300, 1150) * tempo).toInt(),
            width,
        )
        // The complete ribbon is built once, so finished strokes are never rebuilt per frame.
        stroke.full = KanjiBrushRibbon(segments + 1).build(stroke.xy, 1f, width)
        // Strokes run back to back with a tempo-scaled gap: 220 ms at tempo 1, 110 ms at tempo
        // 0.5.
        nextStart = stroke.endMs + (STROKE_GAP_MS * tempo).toInt()
        built.add(stroke)
    }
    if (built.isEmpty()) return null

    // Fit the union bounds of the built strokes into the glyph's ink box, centered.
    if (fitCurves) {
        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        for (s in built) {
            val b = s.full.getBounds()
            minX = min(minX, b.left)
            minY = min(minY, b.top)
            maxX = max(maxX, b.right)
            maxY = max(maxY, b.bottom)
        }
        // The smaller ratio keeps the aspect ratio, so the stroke union fits inside the box on
        // both axes.
        scale = min(tb.width() / (maxX - minX), tb.height() / (maxY - minY))
        originX = tb.centerX() - (minX + maxX) / 2f * scale
        originY = baseline + tb.centerY() - (minY + maxY) / 2f * scale
    }
    return BrushPrepared(
        char,
        built,
        scale,
        Offset(originX, originY),
    )
}
