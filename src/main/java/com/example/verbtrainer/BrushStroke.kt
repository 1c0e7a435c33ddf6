package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/** One freehand stroke as a flat `[x0,y0,x1,y1,…]` point buffer. [full] is
 *  the whole stroke as a single Path; [startMs]/[durationMs] are its window
 *  in the writing timeline. */
internal class BrushStroke(
    val xy: FloatArray,
    var startMs: Int,
    val durationMs: Int,
    val width: Float,
) {
    /**
     * This must be assigned before it is read, or access throws.
     */
    lateinit var full: Path
    var origin = Offset.Zero
    var scale = 1f
    /**
     * Four floats make two points and one segment. Fewer than two points gives 0 or -1.
     */
    val segments get() = xy.size / 2 - 1
    val endMs get() = startMs + durationMs
}
