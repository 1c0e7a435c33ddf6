/*
 * Clears the words download cache through UpdateService, passing the owning view model's
 * Application as its context.
 */
package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.CoroutineScope

/** Clears the words download cache. */
internal class ClearWordsDownloadCache(private val viewModel: QuizViewModel) {
    suspend fun invoke(scope: CoroutineScope) {
        UpdateService.clearWordsDownloadCache(viewModel.getApplication<Application>())
    }
}
