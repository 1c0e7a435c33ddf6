/*
 * Upserts the favorite with status "review" and a fresh addedAt timestamp.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.toggleStudyListStore(fav: FavoriteEntity) {
    favDao.upsert(fav.copy(addedAt = System.currentTimeMillis(), status = "review"))
}
