package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(app: Application) : AndroidViewModel(app) {

    // ===== лексика: данные/кнопки =====
    private class LexProgress(val inProgress: Int, val histogram: List<MarkBucket>)

    private suspend fun lexProgress(reps: Int, auReps: Int, ru: Boolean): LexProgress {
        // аудио входит в «выучено», только если задана цель по аудио
        val audioEx = auReps > 0
        val hist = HashMap<Int, Int>()
        var inProgress = 0
        /**
         * An unlearned word whose entity can't be resolved is skipped entirely, so it counts
         * toward neither inProgress nor the histogram. Learned words are always counted without a
         * lookup.
         */
        for (s in statDao.startedLex(LEX_SKIP_WORDS)) {
            val learned = s.learned(audioEx)
            if (!learned) {
                lexEntityFor(s.itemType, s.itemKey, ru) ?: continue
                inProgress++
            }
            // ступень = сумма min(уровень, цель) по направлениям; без аудио-дорожки аудио засчитано полностью
            val mark = minOf(s.repsJp, reps) + minOf(s.repsRu, reps) +
                (if (s.audioApplicable) minOf(s.repsAu, auReps) else auReps)
            // Example: with reps=3, auReps=2, repsJp=5, repsRu=1 and no audio track, the mark is
            // 3+1+2=6. The top mark is 2*reps+auReps.
            hist[mark] = (hist[mark] ?: 0) + 1
        }
        /**
         * Bucket order follows HashMap iteration, so it is unspecified.
         */
        return LexProgress(inProgress, hist.entries.map { MarkBucket(it.key, it.value) })
    }

    // новых слов/день
    var lexNewPerDay by mutableStateOf(prefs.getInt("lex_new_per_day", 0))
        private set
    fun cycleLexNewPerDay() {
        val i = LEX_NEW_PER_DAY_STEPS.indexOf(lexNewPerDay)
        // If the stored value isn't one of the steps, indexOf gives -1 and the cycle restarts at
        // the first step.
        lexNewPerDay = LEX_NEW_PER_DAY_STEPS[(i + 1) % LEX_NEW_PER_DAY_STEPS.size]
        prefs.edit().putInt("lex_new_per_day", lexNewPerDay).apply()
    }

    private fun lexNewToday(): Int {
        val today = LocalDate.now().toEpochDay()
        // The count is valid only for the stored epoch day. The -1 default never matches, so a new
        // day reads as 0.
        return if (prefs.getLong("lex_new_day", -1L) == today) prefs.getInt("lex_new_count", 0) else 0
    }
    private fun countLexNewToday() {
        val today = LocalDate.now().toEpochDay()
        val n = if (prefs.getLong("lex_new_day", -1L) == today) prefs.getInt("lex_new_count", 0) else 0
        // The day is rewritten together with the count, so the first word on a new day stores 1.
        prefs.edit().putLong("lex_new_day", today).putInt("lex_new_count", n + 1).apply()
    }
    // блок «новых» = in-progress достигли лимита сессии
    private fun getNewLexWordsBlocked(): Boolean =
        srsQueueOn && lexNewCap > 0 && lexInProgress >= lexNewCap

    // Флаги направлений (JP→RU, RU→JP, аудио) для выборки. В авто-режиме — оба
    // текстовых, аудио — если включено; аудио-направление без аудио падает на JP→RU.
    private fun dirFlags(): Triple<Int, Int, Int> {
        if (lexDirAuto) return Triple(1, 1, if (lexAudioOn) 1 else 0)
        val dir = if (lexDirection == LexDirection.AUDIO_TO_RU && !lexAudioOn)
            LexDirection.JP_TO_RU else lexDirection
        return Triple(
            if (dir == LexDirection.JP_TO_RU) 1 else 0,
            if (dir == LexDirection.RU_TO_JP) 1 else 0,
            if (dir == LexDirection.AUDIO_TO_RU) 1 else 0)
    }

    // 1) НАЧАТОЕ слово, которое пора повторить по отмеченным направлениям.
    private suspend fun pickLexStartedWord(ru: Boolean): WordEntity? = withContext(Dispatchers.IO) {
        val last = getLastLexWord()
        // «считать выученным»: с аудио или без
        val withAudio = audioCountsForLearned
        val (needJp, needRu, needAu) = dirFlags()
        for (s in statDao.getDueLexicon(Long.MAX_VALUE / 2, 60, needJp, needRu, needAu, LEX_SKIP_WORDS)) {
            if (s.itemKey == last || s.learned(withAudio)) continue
            if (s.itemKey in recentLexWords) continue     // недавно показанное — мимо
            lexEntityFor(s.itemType, s.itemKey, ru)?.let { return@withContext it }
        }
        null
    }

    // 2) Начатое слово, у которого ещё не начато одно из отмеченных направлений.
    private suspend fun pickLexUnstartedDirWord(ru: Boolean): WordEntity? = withContext(Dispatchers.IO) {
        val last = getLastLexWord()
        val withAudio = audioCountsForLearned
        val (needJp, needRu, needAu) = dirFlags()
        val noAudio = lexNoAudioSet()
        val candidates = statDao.startedLex(LEX_SKIP_WORDS)
            .sortedBy { it.itemKey }
        for (s in candidates) {
            if (s.itemKey == last || s.itemKey in recentLexWords) continue
            if (s.learned(withAudio)) continue // уже выучено — мимо
            // хотя бы одно из отмеченных направлений ещё не начато (аудио — только если дорожка есть)
            val notStarted = (needJp == 1 && s.dueJp == 0L) ||
                (needRu == 1 && s.dueRu == 0L) ||
                (needAu == 1 && s.dueAu == 0L && s.itemKey !in noAudio)
            if (!notStarted) continue
            lexEntityFor(s.itemType, s.itemKey, ru)?.let { return@withContext it }
        }
        null
    }

    // 3) СЛОВО ИЗ СПИСКА ИЗУЧЕНИЯ: избранное со статусом «review».
    private suspend fun pickLexStudyListWord(ru: Boolean): WordEntity? {
        val last = getLastLexWord()
        val pool = favorites.filter {
            it.status == "review" && isLexFavType(it.itemType) &&
            it.itemKey != last && it.itemKey !in recentLexWords &&
            it.itemKey !in LEX_SKIP_WORDS && !isHidden(it.itemType, it.itemKey)
        }.sortedBy { it.itemKey }
        // Returns before switching to IO when nothing qualifies. The favorites filter runs on the
        // caller's dispatcher.
        if (pool.isEmpty()) return null
        // подбор слова из базы — на IO
        return withContext(Dispatchers.IO) {
            for (f in pool) {
                lexEntityFor(f.itemType, f.itemKey, ru)?.let { return@withContext it }
            }
            null
        }
    }

}
