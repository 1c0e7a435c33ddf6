/*
 * Holds one kanji's stroke count, frequency and used-in count.
 */
package com.example.verbtrainer

data class KanjiMeta(
    val strokes: Int,
    val frequency: Int,
    val usedIn: Int
)
