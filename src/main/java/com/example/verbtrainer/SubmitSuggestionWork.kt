/*
 * Sends a suggestion's field map through SuggestOutbox using the view model's application.
 */
package com.example.verbtrainer

import android.app.Application

private class SubmitSuggestionWork(
    private val fields: Map<String, String>,
    private val model: QuizViewModel,
    private val onResult: (SuggestOutbox.Result) -> Unit,
) {
    /**
     * The result from submit goes to onResult unchanged, whether it reports success or not.
     */
    suspend operator fun invoke() {
        val res = SuggestOutbox.submit(model.getApplication<Application>(), fields)
        onResult(res)
    }
}
