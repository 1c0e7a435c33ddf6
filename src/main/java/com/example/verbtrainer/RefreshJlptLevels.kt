package com.example.verbtrainer

/**
 * Odświeża `jlpt_level` każdego wpisu według bieżącego poziomu słowa;
 * zapis tylko tam, gdzie się zmienił.
 */
suspend fun QuizViewModel.refreshJlptLevels(
    items: List<FavoriteEntity>
): List<FavoriteEntity> = items.map { fav ->
    val cur = currentJlptLevelOf(fav.itemType, fav.itemKey)
    // A null current level keeps the stored level; an unchanged level skips the write.
    if (cur != null && cur != fav.jlptLevel) {
        val updated = fav.copy(jlptLevel = cur)
        favDao.upsert(updated)
        updated
    } else fav
}
