package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

/** Replaces all rows in the word DAO with [words]. */
internal class ReplaceAllWords(
    private val viewModel: QuizViewModel,
    private val words: List<WordEntity>,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // The list is passed as given, with no filtering or deduplication here.
        viewModel.wordDao.replaceAll(words)
    }
}
