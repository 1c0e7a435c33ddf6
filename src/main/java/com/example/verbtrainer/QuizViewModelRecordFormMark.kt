/*
 * Updates a conjugation form's counters after an answer: loads the stored mark, or a fresh one,
 * off the main thread, derives new reps and lapses, and writes them back.
 */
package com.example.verbtrainer

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Per-conjugation counters. */
internal fun QuizViewModel.persistRecordFormMark(type: String, key: String, formKey: String, correct: Boolean, skipped: Boolean) {
    viewModelScope.launch {
        val cur = withContext(Dispatchers.IO) { recordFormMarkPrev(type, key, formKey) } ?: VerbFormMarkEntity(type, key, formKey)
        val newLapses = if (correct) 0 else cur.lapses + 1
        val relearning = !correct && (skipped || newLapses > 0)
        // Correct adds a rep; wrong removes one, floored at zero, so reps 3, lapses 0 becomes reps
        // 2, lapses 1.
        val newReps = when {
            correct -> cur.reps + 1
            relearning -> (cur.reps - 1).coerceAtLeast(0)
            else -> cur.reps
        }
        withContext(Dispatchers.IO) {
            recordFormMark(cur, newReps, newLapses)
        }
    }
}
