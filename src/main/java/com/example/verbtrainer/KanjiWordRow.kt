/*
 * Holds a word item together with its kanji reading, which may be null.
 */
package com.example.verbtrainer

data class KanjiWordRow(
    val item: WordItem,
    val kanjiReading: String?
)
