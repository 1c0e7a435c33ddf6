package com.example.verbtrainer

private suspend fun QuizViewModel.updateFavoriteStore(
    oldType: String,
    oldKey: String,
    key: String,
    reading: String,
    translation: String,
    note: String
) {
    // If nothing matches, a bare entry keyed by oldType and oldKey is used.
    val existing = favDao.getAll().firstOrNull { it.itemType == oldType && it.itemKey == oldKey }
    val base = existing ?: FavoriteEntity(
        itemType = oldType,
        itemKey = oldKey
    )
    // если ключ поменялся — удаляем старую запись
    if (key != oldKey) {
        favDao.delete(oldType, oldKey)
    }
    // Type stays oldType; pos also gets the trimmed translation, while note is stored untrimmed.
    favDao.upsert(
        base.copy(
            itemKey = key,
            front = reading.trim(),
            back = translation.trim(),
            pos = translation.trim(),
            note = note
        )
    )
}
