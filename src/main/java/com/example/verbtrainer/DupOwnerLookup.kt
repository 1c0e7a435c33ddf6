/*
 * Fetches the stored word entry that matches a given main form and reading, or returns null.
 */
package com.example.verbtrainer

class DupOwnerLookup(
    private val viewModel: QuizViewModel,
    private val main: String,
    private val reading: String
) {
    suspend operator fun invoke(): WordEntity? =
        viewModel.wordDao.getByWordReading(main, reading)
}
