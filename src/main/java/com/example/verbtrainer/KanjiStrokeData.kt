package com.example.verbtrainer

/**
 * A glyph's stroke geometry: polylines in grid units plus a per-stroke width list in the
 * same units. [widths] empty → uniform [brush].
 */
data class KanjiStrokeData(
    val strokes: List<List<Pair<Float, Float>>>,
    val brush: Float,
    val widths: List<Float?> = emptyList(),
) {
    /** Width of stroke [i] in grid units: its positive entry in [widths], else [brush]. */
    fun widthOf(i: Int): Float = widths.getOrNull(i)?.takeIf { it > 0f } ?: brush
}
