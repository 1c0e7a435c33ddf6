package com.example.verbtrainer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(app: Application) : AndroidViewModel(app) {

    /** Пул счётных для проверки: обычные + пересечения. */
    private var counterPool: List<CounterQuestion> = emptyList()

    /** Собираем пул один раз (пока его не сбросят): обычные счётные + пересечения с числами. */
    private suspend fun ensureCounterPool() {
        // The pool is built once and kept until resetCounterPool clears it. If the sections give
        // no items, it is rebuilt on every call.
        if (counterPool.isNotEmpty()) return
        // Reuses the counter sections if they were already built, and stores them on first build.
        val sections = referenceCounters.ifEmpty {
            val built = buildCounterSections(); referenceCounters = built; built
        }
        val items = sections.flatMap { it.items }
        val plain = items.map { CounterQuestion(it.word, it.reading, it.senseRu, it.senseEn, it.level) }
        // Пересечения: каждая пара (число, чтение) из Counters.readingShifts — свой вопрос.
        val combos = items.flatMap { item ->
            Counters.readingShifts[item.word].orEmpty().map {
                CounterQuestion(item.word, item.reading, item.senseRu, item.senseEn, item.level,
                    it.first, it.second)
            }
        }
        // Each word gives one question without a number, plus one question per (number, reading)
        // pair in readingShifts.
        counterPool = plain + combos
    }

    fun resetCounterPool() { counterPool = emptyList() }

    /** ID в SRS/статистике. */
    private fun counterStatId(q: CounterQuestion): String = statKey(q.statType, q.statKey)

    /** При ≥5 выбранных уровнях фильтр уровней не применяется; если ничего не осталось — пул без фильтра уровней. */
    private fun servableCounterPool(): List<QuizViewModel.CounterQuestion> {
        val numOk = counterNumbersOn
        // Choosing five or more levels turns the level filter off entirely.
        val anaDone = counterLevels.size >= 5
        // The number filter always applies. If the level filter leaves nothing, the pool is
        // filtered by numbers only, which can still come out empty.
        return counterPool.filter { q ->
            (numOk || !q.withNumber) && (anaDone || q.level in counterLevels)
        }.ifEmpty { counterPool.filter { numOk || !it.withNumber } }
    }

    fun loadNextCounterQuestion() {
        // Clears the previous answer state before the pool loads, so the old result is not shown.
        counterAnswer = ""; counterChecked = false; counterCorrect = false; counterSkipped = false; counterMistake = null
        markShown("ctr")
        counterLoading = true
        viewModelScope.launch {
            ensureCounterPool()
            val servable = servableCounterPool()
            if (servable.isEmpty()) { counterQuestion = null; counterLoading = false; return@launch }
            // SRS: из «зреет сейчас» берём счётное из пула; иначе случайное (не повтор).
            val previousId = counterQuestion?.let { counterStatId(it) }
            // Due SRS items are matched to servable questions by stat id, skipping the one just
            // shown.
            val fromDue = if (srsQueueOn) {
                val byId = servable.associateBy { counterStatId(it) }
                val due = withContext(Dispatchers.IO) { ripe(getApplication<Application>()) }
                due.asSequence().map { statKey(it.itemType, it.itemKey) }
                    .filter { it != previousId }.mapNotNull { byId[it] }.firstOrNull()
            } else null
            // Never repeats the previous question unless it is the only servable one.
            counterQuestion = fromDue ?: servable.filter { counterStatId(it) != previousId }
                .ifEmpty { servable }.random()
            val q = counterQuestion
            if (q == null) { counterMarks = 0; counterLoading = false; return@launch }
            val entry = withContext(Dispatchers.IO) { counterStatEntry(getApplication<Application>(), q) }
            counterMarks = entry?.repetitions ?: 0
            counterLoading = false
        }
    }

    fun counterPrompt(ru: Boolean): String {
        val q = counterQuestion ?: return ""
        val sense = counterSense(q, ru)
        if (!q.withNumber) return sense
        // Фраза со счётным; если её нет — "N · смысл".
        return Counters.countedPhrase(q.word, q.number, ru) ?: "${q.number} · $sense"
    }

    fun counterSubPrompt(ru: Boolean): String {
        val q = counterQuestion ?: return ""
        if (!q.withNumber) return ""
        // Под фразой — смысл счётного.
        return if (Counters.countedPhrase(q.word, q.number, ru) == null) "" else counterSense(q, ru)
    }

    /** Смысл на выбранном языке, fallback на другой язык. */
    private fun counterSense(q: QuizViewModel.CounterQuestion, ru: Boolean): String =
        (if (ru) q.senseRu else q.senseEn).ifBlank { if (ru) q.senseEn else q.senseRu }

    /** Написанная форма под проверку: из Counters.writtenForms, иначе число (кандзи, если есть) + счётное. */
    private fun counterWritten(q: QuizViewModel.CounterQuestion): String =
        Counters.writtenForms["${q.word}:${q.number}"] ?: (AnswerCheck.COUNTER_NUM_KANJI[q.number] ?: q.number.toString()) + q.word

    /** Ожидаемый ответ: написание и чтение (null, если чтение пустое или совпадает с написанием). */
    fun counterAnswerParts(): Pair<String, String?> {
        val q = counterQuestion ?: return "" to null
        // Without a written form, the number kanji or digits go before the word. For example, 12
        // with no kanji entry gives "12" + word.
        if (q.withNumber) return counterWritten(q) to q.numReading
        val reading = q.reading
        // The reading is dropped when it is blank or equal to the word, so it is never shown
        // twice.
        return q.word to (if (reading.isNotBlank() && reading != q.word) reading else null)
    }

    fun counterExpectedAnswer(): String {
        val (written, reading) = counterAnswerParts()
        if (reading == null) return written
        return "$written • $reading"
    }

    fun openReferenceCounterCard(entry: CounterEntry) {
        viewModelScope.launch {
            val row = counterCardRow(entry.word)
            if (row != null) {
                openAnswerEntry(row.word, row.reading, true)
                return@launch
            }
            // Falls back to the first ideograph's kanji card, and does nothing if the word has
            // none.
            entry.word.firstOrNull { isIdeograph(it) }?.let { openKanjiCard(it.toString()) }
        }
    }

    /** Карточка слова для счётного; если её нет — карточка первого иероглифа. */
    fun openCounterCard() {
        val w = counterQuestion?.word ?: return
        viewModelScope.launch {
            val row = counterCardRow(w)
            if (row != null) {
                openAnswerEntry(row.word, row.reading, true)
                return@launch
            }
            w.firstOrNull { isIdeograph(it) }?.let { openKanjiCard(it.toString()) }
        }
    }

}
