package com.example.verbtrainer

/** Ручное добавление в лексику. */
internal suspend fun addCustomFavoriteUpsert(model: QuizViewModel, fav: FavoriteEntity) {
    // Writes straight to the DAO, skipping the isFavorite check used elsewhere.
    model.favDao.upsert(fav)
}
