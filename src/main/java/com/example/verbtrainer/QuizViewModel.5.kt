package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    var selectedVerbForCard by mutableStateOf<VerbConjugation?>(null)
    var selectedAdjectiveForCard by mutableStateOf<AdjectiveConjugation?>(null)
    var selectedNounForCard by mutableStateOf<NounEntity?>(null)

    private val favoritesState = mutableStateOf<List<FavoriteEntity>>(emptyList())
    var favorites: List<FavoriteEntity>
        get() = favoritesState.value
        private set(value) { favoritesState.value = value }
    val favoriteKeys = mutableStateListOf<String>()
    private fun favKey(type: String, key: String) = "$type|$key"
    /**
     * An item with status "learned" stays in favoriteKeys but isn't reported as a favorite.
     */
    fun isFavorite(type: String, key: String) =
        favoriteKeys.contains(favKey(type, key)) && favoriteStatusOf(type, key) != "learned"
    /** Status of a saved item, or null if it isn't saved. */
    fun favoriteStatusOf(type: String, key: String): String? =
        favorites.find { it.itemType == type && it.itemKey == key }?.status

    /** Current JLPT level of a word, looked up from the word tables.
     *  Null if the word isn't there. */
    private suspend fun currentJlptLevelOf(type: String, key: String): String? = when (type) {
        "verb"      -> wordDao.byWordAndType(key, "verb")?.level
        "adjective" -> wordDao.byWordAndType(key, "adj")?.level
        "kanji"     -> wordDao.byWordAndType(key, "kanji")?.level
        else        -> wordDao.nounByWord(key)?.level
    }

    fun verbFavorite(e: VerbEntity) = FavoriteEntity(
        "verb", e.infinitive, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )
    fun adjFavorite(e: AdjectiveEntity) = FavoriteEntity(
        "adjective", e.kanji, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )
    fun nounFavorite(e: NounEntity) = FavoriteEntity(
        "noun", e.kanji, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )

    // SRS for grammar lessons: accuracy (times shown + correct) +
    // spaced repetition (SM-2 ease/interval + nextDue), persisted per lesson id.
    private lateinit var grammarStatDao: GrammarStatDao
    private suspend fun recordGrammarStat(lessonId: String, correct: Boolean, skipped: Boolean = false) {
        val now = System.currentTimeMillis()
        val cur = withContext(Dispatchers.IO) { grammarStatDao.get(lessonId) }
            ?: GrammarStatEntity(lessonId)
        // The log records the outcome as -1 for skipped, 1 for correct and 0 for wrong, along with
        // the interval and last-seen time from before this update.
        logReview("grammar", lessonId, "", if (skipped) -1 else if (correct) 1 else 0, "", -1L, cur.intervalDays, cur.lastSeen, now)
        var ef = cur.easeFactor; var reps = cur.repetitions; var interval = cur.intervalDays
        // Same learning ladder as word cards; a skipped attempt is not
        // counted as shown.
        val lapsesAfter = if (correct) 0 else cur.lapses + 1
        val confirmedLapse = !correct && (skipped || lapsesAfter > 0)
        if (correct) {
            reps += 1
            // Repetitions 1 and 2 take LEARNING_STEPS[0] and [1]. The answer that first reaches 3
            // gets 7 days, and later ones multiply: 7 days at ease 2.5 gives 17.5, rounded to 18.
            interval = if (reps < 3) {
                WordStatEntity.LEARNING_STEPS[
                    (reps - 1).coerceIn(0, WordStatEntity.LEARNING_STEPS.lastIndex)
                ]
            } else if (cur.repetitions < 3) {
                7
            } else {
                Math.round(interval * ef).toInt().coerceAtLeast(1)
            }
            // Ease rises by 0.1 up to 2.8 and falls by 0.2 down to 1.3.
            ef = (ef + 0.1).coerceAtMost(2.8)
        } else {
            if (confirmedLapse) {
                // A lapse costs one repetition but never goes below 0, and the interval restarts
                // at 1 day.
                reps = (reps - 1).coerceAtLeast(0)
            }
            interval = 1
            ef = (ef - 0.2).coerceAtLeast(1.3)
        }
        val updated = cur.copy(
            timesShown = cur.timesShown + if (skipped) 0 else 1,
            timesCorrect = cur.timesCorrect + if (correct) 1 else 0,
            easeFactor = ef, intervalDays = interval, repetitions = reps,
            nextDue = now + interval.toLong() * 86_400_000L,
            lastSeen = now, lapses = lapsesAfter
        )
        withContext(Dispatchers.IO) { grammarStatDao.upsert(updated) }
        if (confirmedLapse) {
            setSrsNotice(grammarPenaltyNotice(reps))
        }
        // Due counts are refreshed only after the upsert, so they see the new nextDue.
        refreshDueCounts()
        syncPushSrsSoon()
    }

    private fun grammarPenaltyNotice(reps: Int): String {
        val grammar = if (uiLang == AppLanguage.RU) "грамматика" else "grammar"
        val streak = if (uiLang == AppLanguage.RU) "серия" else "streak"
        return "−1 · $grammar · $streak ($reps)"
    }

}
