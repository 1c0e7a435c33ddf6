/*
 * Sorts section retentions by each section's index in RETENTION_ORDER.
 */
package com.example.verbtrainer

// Sections missing from RETENTION_ORDER sort last.
internal class RetentionOrderComparator : Comparator<SectionRetention> {
    /**
     * indexOf gives -1 when a section is absent, so it becomes 99, and two such sections compare
     * equal.
     */
    override fun compare(a: SectionRetention, b: SectionRetention): Int = compareValues(
        RETENTION_ORDER.indexOf(a.section).let { if (it < 0) 99 else it },
        RETENTION_ORDER.indexOf(b.section).let { if (it < 0) 99 else it },
    )
}
