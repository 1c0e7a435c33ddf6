package com.example.verbtrainer

/** Удаление записи из избранного. */
internal suspend fun QuizViewModel.removeFavoriteEntry(type: String, key: String) {
    // Runs on the caller's dispatcher; no switch to IO here.
    favDao.delete(type, key)
}
