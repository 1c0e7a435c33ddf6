package com.example.verbtrainer

/**
 * Data class, so runs with equal fields compare equal and support copy().
 */
data class VqRubyTok(
    val text: String,    // kanji (or any surface run)
    val reading: String?, // furigana when this run contains kanji
    val bold: Boolean
)
