package com.example.verbtrainer

/**
 * Which grammar course a lesson belongs to, with its JLPT level label:
 * GENKI ↔ N5/N4 and QUARTET ↔ N3/N2.
 */
enum class GrammarCourse(val label: String, val levelsLabel: String, val short: String) {
    /**
     * `short` is a one-letter tag for each course.
     */
    GENKI("Genki I–II", "N5 · N4", "G"),
    QUARTET("QUARTET", "N3 · N2", "Q")
}
