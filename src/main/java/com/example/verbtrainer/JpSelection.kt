package com.example.verbtrainer

/**
 * Selection in a Japanese text block: [plain] is the selected text, [range]
 * its char range in the source text, [karaoke] an extra mode flag.
 */
data class JpSelection(
    val plain: String,
    val range: IntRange,
    val karaoke: Boolean = false,
)
