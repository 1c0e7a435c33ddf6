package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

/** Loads all adjectives from the word DAO. */
internal class LoadAllAdjectives(private val viewModel: QuizViewModel) {
    suspend fun invoke(scope: CoroutineScope): List<WordEntity> {
        // Queries the DAO on every call; the result is not cached here.
        return viewModel.wordDao.allAdjectives()
    }
}
