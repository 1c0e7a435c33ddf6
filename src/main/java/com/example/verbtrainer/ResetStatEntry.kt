package com.example.verbtrainer

/** Возврат слова в учёбу: запись статистики сбрасывается в исходный вид, выключенное аудио-направление остаётся выключенным. Возвращает снимок до сброса. */
internal suspend fun QuizViewModel.resetStatEntry(item: QuizViewModel.LexLearningItem): WordStatEntity? {
    val entity = statDao.get(item.itemType, item.word)
    // No stored row: nothing is written and null is returned.
    if (entity != null) {
        statDao.upsert(
            WordStatEntity(
                entity.itemType, entity.itemKey,
                lastSeen = System.currentTimeMillis(),
                dueAu = if (entity.dueAu != -1L) 0L else -1L,
            )
        )
    }
    return entity
}
