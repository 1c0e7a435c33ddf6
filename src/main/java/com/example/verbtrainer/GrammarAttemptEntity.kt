package com.example.verbtrainer

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate the key on insert. Rows are ordered and trimmed by `at`.
 */
@Entity(tableName = "grammar_attempts")
data class GrammarAttemptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val at: Long,
    val lessonId: String,
    val taskId: String,
    val promptText: String,
    val referenceJp: String,
    val userAnswer: String,
    /** Verdict score; [VERDICT_SKIPPED] marks a task skipped before grading. */
    val verdict: Int,
    val explanation: String
) {
    companion object {
        /** A special verdict score tracking tasks that were skipped before grading. */
        const val VERDICT_SKIPPED = -2
    }
}
