/*
 * Sorts problem items by ascending correct/shown ratio, so 3 of 4 precedes 9 of 10.
 */
package com.example.verbtrainer

internal class ProblemAccuracyComparator : Comparator<ProblemItem> {
    override fun compare(a: ProblemItem, b: ProblemItem): Int = compareValues(
        a.correct.toDouble() / a.shown,
        b.correct.toDouble() / b.shown,
    )
}
