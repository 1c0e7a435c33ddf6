package com.example.verbtrainer

/**
 * Breaks ties left by base with freqRank in descending order, so rank 50 sorts before rank 10.
 */
private class BuildEntriesThenByDescendingFreq(
    private val base: Comparator<Pair<WordEntity, String?>>,
) : Comparator<Pair<WordEntity, String?>> {
    override fun compare(x: Pair<WordEntity, String?>, y: Pair<WordEntity, String?>): Int {
        val c = base.compare(x, y)
        if (c != 0) return c
        return compareValues(y.first.freqRank, x.first.freqRank)
    }
}
