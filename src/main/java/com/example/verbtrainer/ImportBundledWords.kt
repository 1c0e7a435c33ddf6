/*
 * Replaces the stored words with the bundled list by inserting them in chunks of 500, updating the
 * view model's import progress after each chunk, then calling rebuildFts.
 */
package com.example.verbtrainer

/** Imports bundled words in chunks, updating import progress. */
internal class ImportBundledWords(
    private val viewModel: QuizViewModel,
    private val all: List<WordEntity>,
) {
    suspend fun invoke() {
        viewModel.wordDao.clearAll()

        val chunkSize = 500
        // The floor of 1 keeps an empty list from dividing by zero.
        val total = all.size.coerceAtLeast(1)
        var done = 0

        all.chunked(chunkSize).forEach { chunk ->
            viewModel.wordDao.insertAll(chunk)
            done += chunk.size
            viewModel.importProgress = done.toFloat() / total
        }

        viewModel.wordDao.rebuildFts()
    }
}
