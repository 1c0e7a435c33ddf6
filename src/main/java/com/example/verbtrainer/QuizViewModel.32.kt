package com.example.verbtrainer

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)
    private val statDao = db.wordStatDao()

    private val wordDao = db.wordDao()

    // Кэш слова по (тип теста, ключ).
    private val lexRowCache = HashMap<String, WordEntity?>()
    private var learnedBackfillDone = false

    /** В списке изучения — слово со статусом «review». */
    fun isInStudyList(type: String, key: String): Boolean = favoriteStatusOf(type, key) == "review"

    /**
     * Переносит выученные слова в избранное. Если что-то изменилось — перезагружает избранное,
     * отправляет синхронизацию и обновляет виджеты.
     */
    fun moveLearnedToFavorites(items: List<Pair<String, String>>) {
        if (items.isEmpty()) return
        viewModelScope.launch {
            val moved = withContext(Dispatchers.IO) { moveLearnedRows(items) }
            // Nothing moved: skip the reload, sync and widget refresh.
            if (moved <= 0) return@launch
            loadFavorites()
            syncPush()
            // A widget refresh failure must not crash the coroutine after the data is already
            // saved.
            runCatching { WidgetWordRepo.refreshAll(getApplication()) }
        }
    }

    /**
     * Для строк лексики, дублирующих слово-владельца (см. DupMap), переносит прогресс на владельца,
     * если у дубля больше повторов (или при равенстве он просмотрен позже), и удаляет строку дубля.
     * Выполняется на IO. Возвращает число обработанных строк.
     */
    private suspend fun moveLexDupStats(): Int = withContext(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        var moved = 0
        // Total repetitions across modes, e.g. repsJp 2 + repsRu 1 + repsAu 0 = 3.
        fun score(s: WordStatEntity) = s.repsJp + s.repsRu + s.repsAu
        for (s in statDao.getAll()) {
            // Only non-kanji lexicon stats are checked for duplicates.
            if (!s.itemType.startsWith("lex:") || s.itemType == "lex:kanji") continue
            val dupRow = lexRowFor(s.itemType, s.itemKey) ?: continue
            val (ownW, ownR) = DupMap.ownerOf(ctx, dupRow.word, dupRow.reading) ?: continue
            val owner = wordDao.entryByWordReading(ownW, ownR) ?: continue
            if (owner.level.isBlank()) continue
            val ownerType = lexStatType(cardTypeFor(owner.type.substringBefore(' ')))
            val ownerStat = statDao.get(ownerType, owner.word)
            // Дубль впереди (больше повторов или при равенстве новее) — его прогресс заменяет прогресс владельца.
            val dupAhead = ownerStat == null ||
                score(s) > score(ownerStat) ||
                (score(s) == score(ownerStat) && s.lastSeen > ownerStat.lastSeen)
            if (dupAhead) statDao.upsert(s.copy(itemType = ownerType, itemKey = owner.word))
            // The duplicate row is deleted in both cases, so when the owner is ahead the
            // duplicate's progress is simply dropped.
            statDao.delete(s.itemType, s.itemKey)
            // Evict the cached row so later lookups don't return the deleted duplicate.
            lexRowCache.remove(statKey(s.itemType, s.itemKey))
            Log.i("JCoreSrs", "SRS ${s.itemKey} → ${owner.word} (${if (dupAhead) "перенесено" else "у владельца больше"})")
            // Counts both transferred and dropped rows.
            moved++
        }
        moved
    }

    /** Однократно (за время жизни ViewModel) переносит уже выученные слова в избранное. */
    private fun backfillLearnedFavorites() {
        if (learnedBackfillDone) return
        // Set before launching, so a repeat call while the first is running returns at once.
        learnedBackfillDone = true
        viewModelScope.launch {
            val withListen = audioCountsForLearned
            val stats = withContext(Dispatchers.IO) { statDao.getAll() }
            val learnedItems = stats.filter { it.learned(withListen) }
                .map { it.itemType to it.itemKey }
            moveLearnedToFavorites(learnedItems)
        }
    }

}
