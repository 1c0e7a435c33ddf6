/*
 * Removes the favorite if wasFav, otherwise upserts it with a fresh addedAt timestamp.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.toggleFavoriteStore(wasFav: Boolean, fav: FavoriteEntity) {
    if (wasFav) {
        favDao.delete(fav.itemType, fav.itemKey)
    } else {
        favDao.upsert(fav.copy(addedAt = System.currentTimeMillis()))
    }
}
