/*
 * Writes a note onto the favorite found by type and key, using the view model's favorites DAO.
 */
package com.example.verbtrainer

internal class SetFavoriteNote(
    private val viewModel: QuizViewModel,
    private val type: String,
    private val key: String,
    private val note: String
) {
    suspend fun run() {
    viewModel.favDao.updateNote(type, key, note)
}
}
