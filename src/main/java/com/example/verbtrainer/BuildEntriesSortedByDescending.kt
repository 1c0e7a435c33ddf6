/*
 * Puts the origin word first by comparing the match flags in reverse: an origin x against a
 * non-origin y gives compareValues(false, true), which is -1.
 */
package com.example.verbtrainer

/** Исходное слово (word+reading) — первым. */
private class BuildEntriesSortedByDescending(
    private val originWord: String,
    private val originReading: String,
) : Comparator<WordEntity> {
    override fun compare(x: WordEntity, y: WordEntity): Int {
        val x0 = buildEntriesIsOrigin(originWord, originReading, x)
        val y0 = buildEntriesIsOrigin(originWord, originReading, y)
        return compareValues(y0, x0)
    }
}
