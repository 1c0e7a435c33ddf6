package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Запись ответа: снимок предыдущей статистики (off-main), logReview, applyAnswer, сохранение, мгновенный UI-кэш, слова к «Выучено», пенальти, обновление списков. */
@Suppress("LongParameterList")
internal suspend fun QuizViewModel.recordStatWork(
    type: String,
    key: String,
    detail: String,
    skipped: Boolean,
    correct: Boolean,
    given: String,
    latency: Long,
    dir: LexDirection?,
    answeredAt: Long,
) {
    val nowMs = System.currentTimeMillis()
    // Read before applyAnswer: logReview gets the pre-answer interval and lastSeen, and the
    // learned check compares against it.
    val entity = withContext(Dispatchers.IO) { statDao.get(type, key) }
        ?: WordStatEntity(type, key)
    logReview(
        type, key, detail,
        if (skipped) -1 else if (correct) 1 else 0,
        given, latency,
        dir?.let { entity.ivlOf(it) } ?: entity.intervalDays,
        entity.lastSeen, answeredAt,
    )
    var result = applyAnswer(entity, correct, dir, skipped, nowMs)
    // Слово без аудио: аудио-направление не планируется.
    if (dir != null) {
        val noAudio = lexNoAudio
        // -1 keeps the audio direction unscheduled.
        if (noAudio != null && noAudio.contains(key) && result.row.dueAu != -1L) {
            result = result.copy(row = result.row.copy(dueAu = -1L))
        }
    }
    withContext(Dispatchers.IO) { statDao.upsert(result.row) }
    // Немедленно наверх — не ждём loadStats.
    ratingCache[statKey(type, key)] = result.row.rating10
    // Пара только что стала выученной: переносим её в избранное.
    if (dir != null && result.row.learned(audioCountsForLearned) && !entity.learned(audioCountsForLearned)) {
        moveLearnedToFavorites(listOf(type to key))
    }
    if (result.penalty) {
        srsNotice = penaltyNotice(key, dir, result.row.repsJp, result.row.repsRu, result.row.repsAu, result.row.repetitions)
    }
    loadStats()
    refreshDueCounts()
    syncPushSrsSoon()
}
