/*
 * Sets the status of the favorite found by type and key, and marks it learned as well when
 * toLearned is true.
 */
package com.example.verbtrainer

private class SetFavoriteStatus(
    private val viewModel: QuizViewModel,
    private val type: String,
    private val key: String,
    private val status: String,
    private val toLearned: Boolean
) {
    suspend fun run() {
    viewModel.favDao.updateStatus(type, key, status)
    if (toLearned) viewModel.favDao.updateLearned(type, key, true)
}
}
