package com.example.verbtrainer

/** Zapisuje (upsert) każdy z przywróconych wpisów ulubionych. */
suspend fun QuizViewModel.saveFavorites(entries: List<FavoriteEntity>) {
    // One upsert per entry, in list order; an empty list writes nothing.
    entries.forEach { favDao.upsert(it) }
}
