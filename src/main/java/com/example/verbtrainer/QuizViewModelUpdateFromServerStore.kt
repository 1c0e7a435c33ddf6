/*
 * Passes the given words to wordDao.replaceAll, with no merging or filtering here.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.updateFromServerStore(words: List<WordEntity>) {
    // full replace
    wordDao.replaceAll(words)
}
