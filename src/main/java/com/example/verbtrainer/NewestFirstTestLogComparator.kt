/*
 * Orders test log entries by descending at value by swapping the compareValues arguments.
 */
package com.example.verbtrainer

internal class NewestFirstTestLogComparator : Comparator<TestLogEntry> {
    override fun compare(a: TestLogEntry, b: TestLogEntry): Int =
        compareValues(b.at, a.at)
}
