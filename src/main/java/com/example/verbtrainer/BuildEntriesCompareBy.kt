/*
 * Orders pairs only by whether their word matches the origin word and reading, so other
 * comparators decide ties.
 */
package com.example.verbtrainer

/**
 * Сортировка: сначала та же форма (word+reading), что у входного слова.
 */
private class BuildEntriesCompareBy(
    private val originFirst: Boolean,
    private val originWord: String,
    private val originReading: String,
) : Comparator<Pair<WordEntity, String?>> {
    override fun compare(a: Pair<WordEntity, String?>, b: Pair<WordEntity, String?>): Int {
        // When originFirst is false, both sides get 1, and the result is always 0.
        val a0 = if (originFirst && buildEntriesIsOrigin(originWord, originReading, a.first)) 0 else 1
        val b0 = if (originFirst && buildEntriesIsOrigin(originWord, originReading, b.first)) 0 else 1
        return compareValues(a0, b0)
    }
}
