package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure

/**
 * Precomputed, immutable drawing data for a kanji.
 */
internal class Prepared(
    val measures: List<PathMeasure>,
    val lengths: List<Float>,
    /** One stroke [Paint] per path. */
    val strokePaints: List<Paint>,
    /** One fill [Path] per path. */
    val doneFills: List<Path>,
)
