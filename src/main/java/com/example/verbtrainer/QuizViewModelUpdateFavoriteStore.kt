package com.example.verbtrainer

internal suspend fun QuizViewModel.updateFavoriteStore(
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
    // Type stays oldType; both translations get the trimmed translation, while note is stored untrimmed.
    favDao.upsert(
        base.copy(
            itemKey = key,
            reading = reading.trim(),
            translationRu = translation.trim(),
            translationEn = translation.trim(),
            note = note
        )
    )
}
