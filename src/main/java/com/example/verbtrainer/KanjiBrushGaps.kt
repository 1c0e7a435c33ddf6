package com.example.verbtrainer

import android.content.Context
import androidx.compose.ui.graphics.Path
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Builds the filled outline of a brush ribbon along a sampled centreline: full [width] in the
 * middle, narrowing towards both ends. [progress] (0..1) draws only the leading part of the stroke.
 * [capacity] is the most samples one stroke has; the scratch arrays are reused between builds.
 */
class KanjiBrushRibbon(capacity: Int) {
    private var left = FloatArray(capacity * 2)
    private var right = FloatArray(capacity * 2)

    fun build(xy: FloatArray, progress: Float, width: Float): Path {
        val total = xy.size / 2
        val path = Path()
        if (total < 2 || progress <= 0f) return path
        val count = max(2, min(total, (total * progress.coerceIn(0f, 1f)).toInt()))
        if (left.size < count * 2) {
            left = FloatArray(count * 2)
            right = FloatArray(count * 2)
        }
        for (i in 0 until count) {
            val a = max(0, i - 1)
            val b = min(total - 1, i + 1)
            var dx = xy[b * 2] - xy[a * 2]
            var dy = xy[b * 2 + 1] - xy[a * 2 + 1]
            val len = sqrt(dx * dx + dy * dy)
            if (len > 0f) { dx /= len; dy /= len } else { dx = 1f; dy = 0f }
            // Pressure along the whole stroke: a short entry and a longer tail taper.
            val t = i.toFloat() / (total - 1)
            val taper = min(1f, min(0.45f + t * 5f, 0.35f + (1f - t) * 3f))
            val half = width * taper / 2f
            left[i * 2] = xy[i * 2] - dy * half
            left[i * 2 + 1] = xy[i * 2 + 1] + dx * half
            right[i * 2] = xy[i * 2] + dy * half
            right[i * 2 + 1] = xy[i * 2 + 1] - dx * half
        }
        path.moveTo(left[0], left[1])
        for (i in 1 until count) path.lineTo(left[i * 2], left[i * 2 + 1])
        for (i in count - 1 downTo 0) path.lineTo(right[i * 2], right[i * 2 + 1])
        path.close()
        return path
    }
}

/**
 * Stroke centrelines of a character as SVG path data (one string per stroke, KanjiVG grid units),
 * built from the bundled polylines of [KanjiStrokes]. Null when the character has no strokes.
 */
object KanjiAnimationPaths {
    fun get(context: Context, ch: String): List<String>? {
        val data = KanjiStrokes.load(context)[ch.firstOrNull() ?: return null] ?: return null
        val curves = data.strokes.filter { it.size >= 2 }.map { pts ->
            pts.mapIndexed { i, (x, y) -> (if (i == 0) "M" else "L") + x + "," + y }.joinToString(" ")
        }
        return curves.ifEmpty { null }
    }
}
