package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset

/** Fully timed glyph with precomputed timeline boundaries. */
internal class BrushPrepared(
    val char: String,
    val strokes: List<BrushStroke>,
    val scale: Float,
    val origin: Offset,
) {
    /**
     * This throws on an empty list, so strokes must be non-empty.
     */
    val writingEnd = strokes.last().endMs

    // Timeline boundaries in ms, measured from the end of the last stroke.
    val transitionStart = writingEnd + 1000
    /**
     * The transition lasts 1800 ms. The fade starts 2000 ms after it ends.
     */
    val transitionEnd = writingEnd + 2800
    val fadeStart = writingEnd + 4800
}
