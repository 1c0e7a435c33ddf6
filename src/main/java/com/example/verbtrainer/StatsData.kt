package com.example.verbtrainer

/**
 * Snapshot of learning statistics as plain values. Fields with defaults fall back to 0 or an empty
 * list, so a caller may leave them out. No list length is checked here, so readers of load,
 * dueToday or the bucket lists must bound their own indices.
 */
data class StatsData(
    val coverage: List<LevelCoverage>,
    val noLevelLearned: Int = 0, val noLevelStarted: Int = 0,
    val grammarLearned: Int,
    val grammarStarted: Int,
    val grammarTotal: Int,
    /** load[level][currentStage] */
    val load: List<List<Int>>,
    /** Due‑Heute: [0] jetzt fällig, [1] binnen 24 h, [2] später */
    val dueToday: List<Int>,
    val retentionShown: Int,
    val retentionCorrect: Int,
    val inProgress: Int,
    val problems: List<ProblemItem>,
    // Marks-Konzept
    val marksCollected: Int = 0,      // gesammelte Marks
    val marksTotal: Int = 0,          // aktuell verteilte Marks
    val marksMax: Int = 0,            // maximal erreichbare Marks
    val marksBuckets: List<Int> = emptyList(),      // Verben je Marks-Stufe
    val marksLearned: Int = 0,
    // --- Formenmodus ---
    val formsLearned: Int = 0,
    val formsStarted: Int = 0,
    val formsCollected: Int = 0,
    // --- Partikelbaukasten ---
    val countersLearned: Int = 0,
    val countersStarted: Int = 0,
    val countersMarksCollected: Int = 0,
    val countersMarksMax: Int = 0,
    val countersMarksBuckets: List<Int> = emptyList(),
    val trLearned: Int = 0,
    val trStarted: Int = 0,
    // Verbleibende Zeit, bis das Eingabe-Stummschalten endet (0 = aktiv)
    val grammarMuteLeft: Int = 0,
    // Spaced Repetition
    val reviewLogCount: Int = 0,
    // Abrufquote reifer Verben je Abschnitt
    val matureRetention: List<SectionRetention> = emptyList(),
)
