package com.example.verbtrainer

import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Tunables for the falling-petal rain: layered petals with a gradient fill, an outline and a faint
 * vein, drifting down with sway, flutter and a slow tilt. All housed here so the look can be retuned
 * without touching the render code.
 */

/** Default petal count; [BackdropPetalRain] clamps `count` to 1..[PETAL_COUNT_MAX]. */
const val PETAL_COUNT = 5

/** Cap for the petal count and the pool size [BackdropPetalRain] pre-allocates. */
const val PETAL_COUNT_MAX = 40

/** Petal size range (dp). */
const val PETAL_SIZE_MIN_DP = 8f
const val PETAL_SIZE_MAX_DP = 16f

/** Fall speed range (dp/sec). */
const val PETAL_SPEED_MIN_DP = 22f
const val PETAL_SPEED_MAX_DP = 44f

/** Horizontal side-to-side sway amplitude (dp). */
const val PETAL_SWAY_DP = 21f

/** Slow wind drift (dp) — the gentle tug on every petal's horizontal centre. */
const val PETAL_DRIFT_DP = 12f

/** Narrowest horizontal scale a petal reaches when it flips edge-on. */
const val PETAL_FLIP_MIN = 0.065f

/** Range of the slow continuous tilt speed (rad/s); the sign is picked at random per petal. */
const val PETAL_SPIN_MIN = 0.16f
const val PETAL_SPIN_MAX = 0.34f

/** Amplitude of the periodic size swing (squash wobble). */
const val PETAL_SCALE_SWING = 0.16f

/** Peak fall-speed multiplier, reached as the layer fades out once `active` is false. */
const val PETAL_EXIT_BOOST = 6f

/** Time constant (s) for easing the fall-boost back to 1 while active. */
private const val PETAL_BOOST_EASE_S = 0.12f

/** Largest per-petal colour shift either way (see [tinted]). */
const val PETAL_TINT_MAX = 5
/**
 * With PETAL_TINT_MAX = 5 this gives 11 shaders per theme and face, 44 in all.
 */
private const val PETAL_TINTS = PETAL_TINT_MAX * 2 + 1

/** Path units per `sizePx`: the draw scale is `sizePx / PETAL_UNITS`. */
private const val PETAL_UNITS = 48f

/** Petal path extent (path units) used for the off-screen margin. */
private const val PETAL_RADIUS_UNITS = 28.4f

/**
 * One falling petal — pixel motion state plus per-petal phases and a flutter rate so they never move
 * in unison.
 */
private class Petal {
    var alive = false
    /** Horizontal centre at birth — the drift/sway add to this. */
    var x0 = 0f
    /** Vertical position (top → bottom). */
    var y = 0f
    /** Fall speed (px/sec), multiplied by [PetalField.boost]. */
    var speed = 0f
    /** Drawn size (px). */
    var sizePx = 0f
    /** Gentle rotation speed (rad/sec); sign = spin direction. */
    var spin = 0f
    /** Lateral-drift / flip / squash / rotation phases and the per-petal motion-rate multiplier. */
    var swayPhase = 0f
    var flipPhase = 0f
    var spinPhase = 0f
    var rate = 1f
    var age = 0f
    /** Colour shift, -[PETAL_TINT_MAX]..[PETAL_TINT_MAX] — see [tinted]. */
    var tint = 0
}

/** Field bounds plus the live fall-boost — mutable but non-reactive (only the loop reads them). */
private class PetalField {
    var w = 0f
    var h = 0f
    var boost = 1f
    var seeded = false
}

/**
 * Pre-converted pixel-space tunables: sizes, speeds, sway/drift amplitudes, and [margin] (how far
 * off-screen a petal lies before it is recycled — the largest petal's peak extent plus a little
 * headroom).
 */
private class PetalPx(
    val sizeMin: Float,
    val sizeMax: Float,
    val speedMin: Float,
    val speedMax: Float,
    val sway: Float,
    val drift: Float,
    val margin: Float,
)

/** Fill gradients for the front and back faces, their stops, and the outline/vein colours. */
class PetalPalette(
    val front: IntArray,
    val back: IntArray,
    val stops: FloatArray,
    val outline: Int,
    val vein: Int,
)

val PETAL_PALETTE_LIGHT = PetalPalette(
    front = intArrayOf(0xFFFFF0ED.toInt(), 0xFFFFA8B8.toInt(), 0xFFEF8196.toInt()),
    back = intArrayOf(0xFFFFF0ED.toInt(), 0xFFFFC6D0.toInt(), 0xFFEF8196.toInt()),
    stops = floatArrayOf(0f, 0.5f, 1f),
    outline = 0xFFEE97A7.toInt(),
    vein = 0xFFEC91A5.toInt(),
)

val PETAL_PALETTE_DARK = PetalPalette(
    front = intArrayOf(0xFFEED5FF.toInt(), 0xFFFA9FB8.toInt(), 0xFFCD4675.toInt()),
    back = intArrayOf(0xFFBC9EDB.toInt(), 0xFFFA9FB8.toInt(), 0xFFCD4675.toInt()),
    stops = floatArrayOf(0f, 0.45f, 1f),
    outline = 0xFFF8D4FA.toInt(),
    vein = 0xFFFFD2E5.toInt(),
)

/**
 * Draws the falling-petal shower: one canvas and a fixed pool of [PETAL_COUNT_MAX] petals that drift
 * and flutter and are recycled once they leave the bottom. Only the first [count] petals are ever
 * (re)spawned.
 *
 * - **Appearance**: gradient fill (front or back face shader, chosen by the flip's sign), outline and
 *   vein from the light or dark palette, all faded by [revealK].
 * - **Motion**: constant fall, horizontal sway plus slow drift, a flip that narrows the petal, a
 *   squash wobble and a slow tilt, each with randomised per-petal phases and rate. While [active] the
 *   fall-boost eases back to 1; afterwards it grows toward [PETAL_EXIT_BOOST] as the layer fades.
 * - **Cost**: paths, paints, shaders and petals are allocated once.
 */
@Composable
fun BackdropPetalRain(
    /** True while petals keep spawning; false lets the shower fall out faster as [revealK] fades. */
    active: Boolean,
    /** Overall layer opacity (0 = invisible). */
    revealK: Float,
    dark: Boolean,
    /** Number of petals to show (1..[PETAL_COUNT_MAX]); only the first [count] of the pool are (re)spawned. */
    count: Int = PETAL_COUNT,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    /**
     * The frame loop is launched once, so it reads these holders to see the latest arguments
     * without restarting.
     */
    val activeState = rememberUpdatedState(active)
    val reveal = rememberUpdatedState(revealK)
    val darkState = rememberUpdatedState(dark)
    val shownCount by rememberUpdatedState(count.coerceIn(1, PETAL_COUNT_MAX))
    /**
     * Recomputed only when density changes. At density 2 the margin is 32 / 48 × 28.4 × 1.16 + 4 ≈
     * 26 px.
     */
    val px = remember(density) {
        with(density) {
            val maxSize = PETAL_SIZE_MAX_DP.dp.toPx()
            // Margin: the largest petal's peak extent (path radius × max squash) plus a little headroom.
            PetalPx(
                sizeMin = PETAL_SIZE_MIN_DP.dp.toPx(),
                sizeMax = maxSize,
                speedMin = PETAL_SPEED_MIN_DP.dp.toPx(),
                speedMax = PETAL_SPEED_MAX_DP.dp.toPx(),
                sway = PETAL_SWAY_DP.dp.toPx(),
                drift = PETAL_DRIFT_DP.dp.toPx(),
                margin = maxSize / PETAL_UNITS * PETAL_RADIUS_UNITS * (1f + PETAL_SCALE_SWING) + 2.dp.toPx(),
            )
        }
    }

    val petalPath = remember { petalShape() }
    val veinPath = remember { petalVein() }
    // Pre-baked shaders, indexed by [shaderIndex].
    val shaders = remember { buildPetalShaders() }

    /**
     * The paints are shared across petals. Shader and alpha are overwritten for every petal before
     * drawing.
     */
    val fillPaint = remember { Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL } }
    /**
     * The stroke width is in path units because the canvas is scaled first. At s ≈ 0.67 it draws
     * about 0.47 px, and it narrows further with the flip.
     */
    val edgePaint = remember { Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 0.7f } }
    val veinPaint = remember { Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 0.7f } }

    // Fixed pool sized for [PETAL_COUNT_MAX]; only the first [count] are respawned. No per-frame allocation.
    val petals = remember { Array(PETAL_COUNT_MAX) { Petal() } }
    val field = remember { PetalField() }

    /**
     * Seeded from the clock, so each composition lays out a different shower.
     */
    val seedRnd = remember { Random(System.nanoTime()) }
    val redraw = remember { mutableStateOf(0f) }

    LaunchedEffect(Unit) {
        var lastNanos = 0L
        while (true) {
            withFrameNanos { now ->
                val dt = if (lastNanos == 0L) 0f else ((now - lastNanos) / 1_000_000_000f).coerceIn(0f, 0.05f)
                lastNanos = now
                val isActive = activeState.value
                val shown = shownCount

                // Seed the field once the size is known, with births scattered so it doesn't start bare.
                if (isActive && !field.seeded && field.w > 0f) {
                    // Only runs once, because seeded is never reset. After an inactive spell,
                    // petals re-enter from above the top rather than scattered.
                    for (i in 0 until shown) spawnPetal(petals[i], field, px, seedRnd, spread = true)
                    field.seeded = true
                }

                // While active, ease the fall-boost back toward 1; once inactive, raise it with the
                // layer's fade (up to ×[PETAL_EXIT_BOOST]) so the petals fall out faster.
                if (isActive) {
                    // Frame-rate independent easing. At dt = 0.016 s this closes about 12.5% of
                    // the gap to 1, since 1 − e^(−0.016/0.12) ≈ 0.125.
                    field.boost += (1f - field.boost) * (1f - exp(-dt / PETAL_BOOST_EASE_S))
                } else {
                    val fadeK = (1f - reveal.value).coerceIn(0f, 1f)
                    // maxOf keeps the boost from dropping if revealK rises again while inactive.
                    // The squared fade starts slowly: at reveal 0.5 the boost is 1 + 5 × 0.25 =
                    // 2.25.
                    field.boost = maxOf(field.boost, 1f + (PETAL_EXIT_BOOST - 1f) * fadeK * fadeK)
                }

                if (dt > 0f && field.w > 0f) {
                    // Walks the whole pool, not just the shown prefix, so retiring petals keep
                    // moving until they leave the bottom.
                    for (i in petals.indices) {
                        val p = petals[i]
                        // Petals past shownCount, or any petal once inactive, finish their fall
                        // and retire instead of respawning. Lowering count therefore thins the
                        // shower gradually.
                        val live = isActive && i < shown
                        if (!p.alive) {
                            // Spawning waits for the scattered initial seed, so the first frames
                            // never place every petal at the top.
                            if (live && field.seeded) spawnPetal(p, field, px, seedRnd, false)
                            continue
                        }
                        p.age += dt
                        p.y += p.speed * field.boost * dt
                        // Off the bottom: recycle while live, otherwise retire.
                        if (p.y - px.margin > field.h) {
                            if (live) spawnPetal(p, field, px, seedRnd, false) else p.alive = false
                        }
                    }
                }
                // Bump the tick every frame (never by 0) so the Canvas redraws.
                redraw.value += if (dt > 0f) dt else 0.0001f
            }
        }
    }

    /**
     * Bounds stay 0 until the first measure, and both seeding and motion wait for w > 0.
     */
    Canvas(modifier.onSizeChanged { field.w = it.width.toFloat(); field.h = it.height.toFloat() }) {
        // Reading the tick inside the draw lambda makes each tick bump invalidate this Canvas.
        redraw.value // subscribe to the frame tick
        val k = reveal.value.coerceIn(0f, 1f)
        if (k <= 0.01f) return@Canvas
        val canvas = drawContext.canvas.nativeCanvas
        val isDark = darkState.value
        val pal = if (isDark) PETAL_PALETTE_DARK else PETAL_PALETTE_LIGHT
        // Solid outline + vein from the palette; alpha (×k below) fades the whole petal at once.
        edgePaint.color = pal.outline
        veinPaint.color = pal.vein
        for (p in petals) {
            if (!p.alive) continue
            val t = p.age
            val rate = p.rate
            // The flip's magnitude narrows the petal (its turn-over); its sign picks the front or back face.
            val flip = cos((abs(p.spin) + 0.9f) * t * rate + p.flipPhase)
            // Ranges from 0.84 to 1.16.
            val vertical = 1f + PETAL_SCALE_SWING * sin(t * 0.6f * rate + p.swayPhase * 1.7f)
            val trackX = p.x0 +
                sin(t * 0.65f * rate + p.swayPhase) * px.sway +
                sin(t * 0.21f * rate + p.swayPhase * 0.6f) * px.drift
            val angle = p.spinPhase + sin(t * 0.52f * rate + p.flipPhase * 0.8f) * 0.7f + t * p.spin
            // For a 32 px petal at rest, s = 32 / 48 ≈ 0.67, so the 28.4-unit path extent draws at
            // about 19 px.
            val s = p.sizePx / PETAL_UNITS * vertical
            // Fill, outline, vein.
            val alpha = ((0.72f + 0.2f * abs(flip)) * k * 255f).roundToInt().coerceIn(0, 255)
            // The alpha floor is 0.72 × k × 255. This skip only triggers when k is barely above
            // the 0.01 cutoff.
            if (alpha <= 2) continue
            // save/restore isolates each petal's translate, rotate and scale, so transforms never
            // accumulate across petals.
            canvas.save()
            canvas.translate(trackX, p.y)
            // Canvas.rotate takes degrees.
            canvas.rotate(angle * 180f / PI.toFloat())
            // Keeps the petal a thin sliver when edge-on instead of vanishing. The value equals
            // PETAL_FLIP_MIN.
            val flipScale = abs(flip).coerceAtLeast(0.065f)
            canvas.scale(flipScale * s, s)
            val back = flip < 0f
            fillPaint.shader = shaders[shaderIndex(isDark, back, p.tint)]
            fillPaint.alpha = alpha
            edgePaint.alpha = alpha
            veinPaint.alpha = alpha
            canvas.drawPath(petalPath, fillPaint)
            canvas.drawPath(petalPath, edgePaint)
            canvas.drawPath(veinPath, veinPaint)
            canvas.restore()
        }
    }
}

/**
 * (Re)spawn a petal just above the top, or, with [spread], anywhere from just above the top down to
 * the bottom.
 */
private fun spawnPetal(p: Petal, field: PetalField, px: PetalPx, rnd: Random, spread: Boolean) {
    p.alive = true
    p.sizePx = px.sizeMin + rnd.nextFloat() * (px.sizeMax - px.sizeMin)
    p.speed = px.speedMin + rnd.nextFloat() * (px.speedMax - px.speedMin)
    p.x0 = rnd.nextFloat() * field.w
    // A spread birth lands anywhere from −margin to h. A normal birth lands above the top by up to
    // 35% of the height (h = 2000 gives up to 700 px), which staggers arrivals.
    p.y = if (spread) -px.margin + rnd.nextFloat() * (field.h + px.margin) else -px.margin - rnd.nextFloat() * field.h * 0.35f
    p.swayPhase = rnd.nextFloat() * 2f * PI.toFloat()
    p.flipPhase = rnd.nextFloat() * 2f * PI.toFloat()
    p.spinPhase = rnd.nextFloat() * 2f * PI.toFloat()
    p.spin = (PETAL_SPIN_MIN + rnd.nextFloat() * (PETAL_SPIN_MAX - PETAL_SPIN_MIN)) * (if (rnd.nextBoolean()) 1f else -1f)
    // This per-petal rate of 0.85..1.15 scales every oscillation, so petals drift out of step.
    p.rate = 0.85f + rnd.nextFloat() * 0.3f
    // The upper bound is exclusive, so tint covers −5..5, which is 11 values and matches
    // PETAL_TINTS.
    p.tint = rnd.nextInt(-PETAL_TINT_MAX, PETAL_TINT_MAX + 1)
    p.age = 0f
}

/** The petal silhouette in path units, spine along the horizontal axis. */
private fun petalShape(): Path = Path().apply {
    moveTo(-22f, -4f)
    cubicTo(-12f, -18f, 9f, -17f, 25f, -3f)
    cubicTo(29f, -1f, 30f, 1f, 25f, 2f)
    cubicTo(14f, 5f, 9f, 19f, -8f, 12f)
    cubicTo(-16f, 9f, -20f, 2f, -22f, -4f)
    close()
}

/** A faint midrib along the petal's spine, staying inside the silhouette. */
private fun petalVein(): Path = Path().apply {
    moveTo(-19f, -3f)
    cubicTo(-5f, 1f, 10f, 3f, 25f, 0f)
}

/**
 * Bake every petal shader once, so the per-frame path is just a shader pick + alpha. Indexed by
 * [shaderIndex]; the gradients run corner to corner in path units.
 */
private fun buildPetalShaders(): Array<LinearGradient> = Array(2 * 2 * PETAL_TINTS) { idx ->
    val tint = idx % PETAL_TINTS - PETAL_TINT_MAX
    // rest runs 0..3: rest / 2 selects the theme and rest % 2 selects the face, mirroring
    // shaderIndex.
    val rest = idx / PETAL_TINTS
    val faces = if (rest / 2 == 1) PETAL_PALETTE_DARK else PETAL_PALETTE_LIGHT
    val colors = (if (rest % 2 == 1) faces.back else faces.front).map { tinted(it, tint) }.toIntArray()
    // The gradient is fixed in path units, so it scales and rotates with each petal. CLAMP extends
    // the end colours past the endpoints.
    LinearGradient(-12f, -14f, 12f, 14f, colors, faces.stops, Shader.TileMode.CLAMP)
}

/** Shift a colour by [t] steps (red +0.3, green +1, blue -0.6 per step), clamped, fully opaque. */
private fun tinted(argb: Int, t: Int): Int {
    // At t = 5, red gains 1.5 (rounded), green gains 5 and blue loses 3, each clamped to 0..255.
    val r = (((argb shr 16) and 0xFF) + 0.3f * t).roundToInt().coerceIn(0, 255)
    val g = (((argb shr 8) and 0xFF) + t).coerceIn(0, 255)
    val b = ((argb and 0xFF) - 0.6f * t).roundToInt().coerceIn(0, 255)
    // The input alpha is discarded. The per-petal fade comes from Paint.alpha instead.
    return (0xFF shl 24) or (r shl 16) or (g shl 8) or b
}

/** Shader index: (theme × 2 + face) × [PETAL_TINTS] + tint offset, matching [buildPetalShaders]. */
private fun shaderIndex(dark: Boolean, back: Boolean, tint: Int): Int =
    ((if (dark) 1 else 0) * 2 + (if (back) 1 else 0)) * PETAL_TINTS + (tint + PETAL_TINT_MAX)
