package com.example.verbtrainer

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Grammar-practice history. verdict: true correct / false wrong / null pending grading; skipped is stored as -2.
// Graded ones feed the per-lesson stats; the table is trimmed to 100 records.
internal fun QuizViewModel.saveGrammarAttempt(task: GrammarTaskItem, promptText: String, userAnswer: String, skipped: Boolean, verdict: Boolean?, explanation: String) {
    viewModelScope.launch {
        // Skipped takes precedence: a skipped attempt stores -2 whatever the verdict.
        val verdictInt = if (skipped) -2 else when (verdict) {
            true -> 1
            false -> 0
            null -> -1
        }
        val entity = GrammarAttemptEntity(
            at = System.currentTimeMillis(),
            taskId = task.id, promptText = promptText, referenceJp = task.referenceJp,
            userAnswer = userAnswer, verdict = verdictInt, explanation = explanation, lessonId = task.lessonId
        )
        val rowId = withContext(Dispatchers.IO) { insertGrammarAttempt(entity) }
        // Also add it to the test log.
        val outcome = when { skipped -> QuizOutcome.SKIPPED; verdict == true -> QuizOutcome.CORRECT; verdict == false -> QuizOutcome.WRONG; else -> QuizOutcome.SKIPPED }
        // The row id links this log entry to its stored attempt; skipped answers are logged empty.
        addTestLogEntry(TestLogEntry(section = 1, key = task.id, prompt = promptText, answer = task.referenceJp, outcome = outcome, refId = rowId, given = if (skipped) "" else userAnswer.trim()))
        // Pending attempts count toward neither score nor stats; the list still reloads.
        if (verdict == null) { loadGrammarAttempts(); return@launch }
        recordGrammarStat(task.lessonId, verdict)
        grammarAnswered++
        if (verdict) grammarScore++
        prefs.edit().putInt("grammar_score", grammarScore).putInt("grammar_answered", grammarAnswered).apply()
        loadGrammarAttempts()
    }
}
