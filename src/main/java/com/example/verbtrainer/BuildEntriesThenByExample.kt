package com.example.verbtrainer

/**
 * Breaks ties left by base so that entries with a non-blank exampleJp come before those without
 * one.
 */
private class BuildEntriesThenByExample(
    private val base: Comparator<Pair<WordEntity, String?>>,
) : Comparator<Pair<WordEntity, String?>> {
    override fun compare(x: Pair<WordEntity, String?>, y: Pair<WordEntity, String?>): Int {
        val c = base.compare(x, y)
        if (c != 0) return c
        return compareValues(
            if (x.first.exampleJp.isNotBlank()) 0 else 1,
            if (y.first.exampleJp.isNotBlank()) 0 else 1,
        )
    }
}
