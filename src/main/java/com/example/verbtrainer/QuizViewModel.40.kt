package com.example.verbtrainer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(
    application: Application
) : AndroidViewModel(application) {

    private var lexNoAudio: Set<String>? = null

    private lateinit var uiLang: AppLanguage

    private val statDao: WordStatDao

    private val grammarStatDao: GrammarStatDao

    private suspend fun countDueLexServable(now: Long, ru: Boolean, jp: Int, rus: Int, au: Int): Int {
        var count = 0
        // Read once into a local; null means audio items are not filtered by word.
        val noAudio = lexNoAudio
        // Fetch up to 500 due rows, skip words that can't be served, and count
        // each row once per enabled direction that is due.
        for (w in statDao.getDueLexicon(now, 500, jp, rus, au, LEX_SKIP_WORDS)) {
            if (lexEntityFor(w.itemType, w.itemKey, ru) == null) continue
            // A due time of 0 or below counts as not scheduled, and one after now is not yet due.
            // With now = 100, dueJp = 0 is skipped and dueJp = 100 is counted.
            if (jp == 1 && w.dueJp in 1L..now) count++
            if (rus == 1 && w.dueRu in 1L..now) count++
            if (au == 1 && w.dueAu in 1L..now &&
                (noAudio == null || !noAudio.contains(w.itemKey))) count++
        }
        return count
    }

    private suspend fun countDueCountersServable(now: Long): Int {
        val ids = servableCounterPool().map { counterStatId(it) }.toHashSet()
        // An empty servable pool means nothing can match, so the due-counter query is skipped.
        if (ids.isEmpty()) return 0
        var count = 0
        for (s in statDao.getDueCounters(now, 500)) {
            if (statKey(s.itemType, s.itemKey) in ids) count++
        }
        return count
    }

    // Returns the due counts in the order: conjugation, grammar, lexicon,
    // counters, an always-zero slot, translation.
    private suspend fun computeDueCounts(now: Long): List<Int> {
        val ru = uiLang == AppLanguage.RU
        val lexD = dirFlags()
        // Load the counter and translation pools before counting.
        ensureCounterPool()
        ensureTrPool()
        val gramLessons = grammarCandidateLessons()
        return withContext(Dispatchers.IO) {
            listOf(
                countDueConjServable(now),
                if (gramLessons.isEmpty()) 0 else grammarStatDao.countDue(now, gramLessons),
                countDueLexServable(now, ru, lexD.first, lexD.second, lexD.third),
                countDueCountersServable(now),
                0,
                countDueTrServable(now)
            )
        }
    }
}
