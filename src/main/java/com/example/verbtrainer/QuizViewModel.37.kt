package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    internal val prefs: SharedPreferences
    internal var uiLang: AppLanguage
    internal val wordDao: WordDao
    private var counterPool: List<CounterQuestion>

    // Picks the dictionary row for a counter word: a row typed as a counter first, then one whose
    // translation reads as a counter sense, then one matching the curated reading, else the first row.
    private suspend fun counterCardRow(word: String): WordEntity? {
        val rows = withContext(Dispatchers.IO) { wordDao.wordRowsByWord(word) }
        if (rows.isEmpty()) return null
        rows.firstOrNull { "ctr" in it.type.split(' ') }?.let { return it }
        rows.firstOrNull { AnswerCheck.isCounterSense(it.translationRu) || AnswerCheck.isCounterSense(it.translationEn) }?.let { return it }
        val reading = Counters.curated.firstOrNull { it.word == word }?.reading
            ?.split(' ')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        rows.firstOrNull { it.reading in reading }?.let { return it }
        return rows.first()
    }

    // Only counters with a reading shift or a note get a reading: curated first, then the dictionary.
    suspend fun counterReadingFor(word: String): String? {
        if (word !in Counters.readingShifts && word !in Counters.notes) return null
        Counters.curated.firstOrNull { it.word == word }?.let { return it.reading }
        withContext(Dispatchers.IO) { wordDao.counterRowByWord(word) }?.let { return it.reading }
        return withContext(Dispatchers.IO) { wordDao.wordRowsByWord(word) }.firstOrNull()?.reading
    }

    fun counterSpeech(): String {
        val (main, extra) = counterAnswerParts()
        return (extra ?: main).substringBefore('/').trim().ifBlank { main }
    }

    fun counterHasCard(): Boolean =
        counterQuestion?.word.orEmpty().any { isIdeograph(it) }

    private fun counterAccepted(q: CounterQuestion): Set<String> =
        AnswerCheck.counterAcceptedForms(q.word, q.reading, q.number, q.numReading)

    fun checkCounterAnswer() {
        val q = counterQuestion ?: return
        if (counterChecked) return
        val given = AnswerCheck.normalizeAnswer(counterAnswer).lowercase()
        if (given.isEmpty()) return
        counterCorrect = counterAccepted(q).contains(given)
        counterChecked = true
        counterMistake = if (!counterCorrect) runCatching {
            val otherCounters = counterPool
                .filter { !it.withNumber }
                .map { AnswerMistakes.CounterRef(it.word, it.reading, it.senseRu, it.senseEn) }
            AnswerMistakes.counter(
                q.word,
                q.reading,
                q.number,
                q.numReading,
                counterAnswer,
                otherCounters,
                uiLang == AppLanguage.RU,
            )
        }.getOrNull() else null
        counterTotal++
        if (counterCorrect) counterScore++
        prefs.edit()
            .putInt("ctr_score", counterScore)
            .putInt("ctr_total", counterTotal)
            .apply()
        logCounterAnswer(q, if (counterCorrect) QuizOutcome.CORRECT else QuizOutcome.WRONG)
        recordStat(q.statType, q.statKey, counterCorrect)
    }

    fun skipCounterQuestion() {
        val q = counterQuestion
        if (q == null || counterChecked) {
            loadNextCounterQuestion()
        } else {
            recordStat(q.statType, q.statKey, correct = false, skipped = true)
            counterSkipped = true
            counterCorrect = false
            counterChecked = true
            logCounterAnswer(q, QuizOutcome.SKIPPED)
        }
    }

    private fun logCounterAnswer(q: CounterQuestion, outcome: QuizOutcome) {
        addTestLogEntry(
            TestLogEntry(
                3,
                q.statKey,
                counterPrompt(uiLang == AppLanguage.RU),
                counterExpectedAnswer(),
                outcome,
            ),
        )
    }

    var trQuestion by mutableStateOf<TransitivityQuestion?>(null); private set
    var trLoading by mutableStateOf(false); private set
    var trAnswer: String by mutableStateOf("")
    var trChecked by mutableStateOf(false); private set
    var trCorrect by mutableStateOf(false); private set
    var trSkipped by mutableStateOf(false); private set
    var trMarks: Int by mutableStateOf(0); private set
    var trLevels: Set<String> by mutableStateOf(emptySet()); private set

    fun toggleTrLevel(level: String) {
        val set = trLevels.toMutableSet()
        if (!set.remove(level)) set.add(level)
        // At least one level must stay selected.
        if (set.isEmpty()) return
        trLevels = set
        prefs.edit().putStringSet("trp_levels", set).apply()
        loadNextTrQuestion()
    }

    var trScore: Int by mutableStateOf(0); private set
    var trTotal: Int by mutableStateOf(0); private set

    fun resetTrScore() {
        resetCounters(listOf(""))
    }

}
