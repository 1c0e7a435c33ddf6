package com.example.verbtrainer

/** Wipes every stored grammar attempt. */
internal class ClearGrammarLogAll(private val model: QuizViewModel) {
    /**
     * Suspends, so callers need a coroutine; no filter or scope is passed.
     */
    suspend operator fun invoke() {
        model.grammarAttemptDao.clearAll()
    }
}
