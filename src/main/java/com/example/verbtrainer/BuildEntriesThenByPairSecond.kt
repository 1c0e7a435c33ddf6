/*
 * Breaks ties left by base so that pairs whose second value is null come before pairs that have
 * one.
 */
package com.example.verbtrainer

/** Затем пары без второго значения — раньше. */
private class BuildEntriesThenByPairSecond(
    private val base: Comparator<Pair<WordEntity, String?>>,
) : Comparator<Pair<WordEntity, String?>> {
    override fun compare(x: Pair<WordEntity, String?>, y: Pair<WordEntity, String?>): Int {
        val c = base.compare(x, y)
        if (c != 0) return c
        return compareValues(if (x.second == null) 0 else 1, if (y.second == null) 0 else 1)
    }
}
