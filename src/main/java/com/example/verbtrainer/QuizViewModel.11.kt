package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This excerpt holds the hidden-word handling, the statistics counters and cache,
// the lapse tracking and the recording of answers for the quiz view model.
// Members used here and declared in other parts:
//   fun logSection(type: String): String
//   private fun syncPush()
//   private fun setHiddenWords(list1: List<HiddenWordEntity>)
//   private fun hiddenKey(type: String, key: String): String
//   fun getCurrentConjugation(): VerbConjugation?
//   fun getCurrentFormType(): QuizFormType
//   fun getCurrentQuizKind(): QuizKind
//   fun getCurrentAdjConjugation(): AdjectiveConjugation?
//   fun getCurrentAdjFormType(): QuizAdjFormType
//   fun getUserAnswer(): String
//   fun loadNextQuestion()
//   fun getLexAnswer(): String
//   fun getCounterAnswer(): String
//   fun getTrAnswer(): String
class QuizViewModel(application: Application) : AndroidViewModel(application) {

    val hiddenKeys = mutableStateListOf<String>()

    private var lapseStep = 0 // счётчик «шагов» для сессионного «лапсуса»
    private val questionShownAt = HashMap<String, Long>() // время показа текущего вопроса по секции
    private val sessionLapses = LinkedHashMap<String, Int>() // ошибочные ответы сессии: ключ -> шаг ошибки

    // Скрытые слова.
    fun loadHidden() {
        viewModelScope.launch {
            val list = withContext(kotlinx.coroutines.Dispatchers.IO) { loadHiddenWordsList() }
            setHiddenWords(list); hiddenKeys.clear(); hiddenKeys.addAll(list.map { hiddenKey(it.itemType, it.itemKey) })
        }
    }
    fun toggleHidden(type: String, key: String, reading: String = "", level: String = "", ru: String = "", en: String = "") {
        val k = hiddenKey(type, key)
        val wasHidden = k in hiddenKeys
        // The visible list changes at once; the reload after the write then replaces it with what
        // storage holds.
        if (wasHidden) hiddenKeys.remove(k) else hiddenKeys.add(k)
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { saveHiddenToggle(wasHidden, type, key, reading, ru, en, level) }
            loadHidden(); syncPush()
        }
    }
    fun restoreHidden(type: String, key: String) {
        hiddenKeys.remove(hiddenKey(type, key))
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { persistRestoreHidden(type, key) }
            loadHidden(); syncPush()
        }
    }
    fun restoreAllHidden() {
        hiddenKeys.clear(); setHiddenWords(emptyList())
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { clearHiddenWordsInDb() }
            syncPush()
        }
    }

    // Спрятать слово текущего вопроса и перейти к следующему
    fun hideCurrentQuizWordAndAdvance() {
        when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.entity?.let { e ->
                toggleHidden("verb", e.infinitive, e.reading, e.jlptLevel, e.translationRu, e.translationEn)
            }
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.entity?.let { e ->
                toggleHidden("adjective", e.kanji, e.reading, e.jlptLevel, e.translationRu, e.translationEn)
            }
        }
        // This does not wait for the hide to be written.
        loadNextQuestion()
    }

    // Мастерство: кэш рейтингов в памяти (обновляется через loadStats) + счётчики

    // Кэш рейтингов по ключу «тип|ключ».
    val ratingCache = mutableStateMapOf<String, Int>()
    // Compose-состояния счётчиков; loadStats их обновляет.
    private var statSeenState = mutableStateOf(0)
    var statSeen: Int get() = statSeenState.value; private set(v) { statSeenState.value = v }
    private var statLearnedState = mutableStateOf(0)
    var statLearned: Int get() = statLearnedState.value; private set(v) { statLearnedState.value = v }
    private var statDueState = mutableStateOf(0)
    var statDue: Int get() = statDueState.value; private set(v) { statDueState.value = v }

    private fun statKey(type: String, key: String) = "$type|$key"
    fun ratingOf(type: String, key: String): Int = ratingCache[statKey(type, key)] ?: 0

    // Один запрос в IO на все пары (тип,ключ), накапливаем в map по ключу "type|key".
    // Вычисляем статистику по всему списку с текущим временем.
    fun loadStats() {
        viewModelScope.launch {
            val all = withContext(kotlinx.coroutines.Dispatchers.IO) { loadAllWordStats() }
            // Clearing before refilling drops ratings for pairs no longer returned.
            ratingCache.clear()
            all.forEach { ratingCache[statKey(it.itemType, it.itemKey)] = it.rating10 }
            val now = System.currentTimeMillis()
            statSeen = all.count { it.timesShown > 0 }
            // An item counts as learned once its interval reaches 21 days.
            statLearned = all.count { it.intervalDays >= 21 }
            // A dueDate of 0 or less is never counted, and neither is a future one.
            statDue = all.count { it.dueDate in 1..now }
        }
    }

    // Сессионный «лапсус»: неверный ответ помечаем текущим шагом; через ≥3 шага он созревает
    // для повтора (ripeLapses). Типы ctr, ctrn и trp не учитываются.
    private fun noteLapse(type: String, key: String, correct: Boolean) {
        if (type == "ctr" || type == "ctrn" || type == "trp") return
        // The step advances on every counted answer, right or wrong, so ripeness means at least
        // three answers since the mistake. Excluded types never advance it.
        lapseStep++
        val k = statKey(type, key)
        sessionLapses.remove(k)                       // один ряд на слово — к свежей ошибке переносим
        // Removing and reinserting moves the key to the end of the insertion order, so the cap of
        // 30 always drops the oldest mistake first. A correct answer leaves the key removed, which
        // clears its lapse.
        if (!correct) { sessionLapses[k] = lapseStep; while (sessionLapses.size > 30) sessionLapses.remove(sessionLapses.keys.first()) }
    }

    // Созревшие ошибки нужной группы (lex: или прочие) как пары (тип, ключ).
    private fun ripeLapses(lex: Boolean): List<Pair<String, String>> =
        sessionLapses.entries
            .filter { (k, step) -> k.startsWith("lex:") == lex && lapseStep - step >= 3 }
            .map { (k, _) -> k.substringBefore('|') to k.substringAfter('|') }

    private fun recordStat(
        type: String,
        key: String,
        correct: Boolean,
        dir: LexDirection? = null,
        skipped: Boolean = false,
    ) {
        noteLapse(type, key, correct)
        val section = logSection(type)
        // When a direction is given, it takes precedence over the form type.
        val formKey = if (dir != null) dir.name else when (type) {
            "verb" -> getCurrentFormType().name
            "adjective" -> getCurrentAdjFormType().name
            else -> ""
        }
        // Записанный ответ: при пропуске пустой, иначе ответ секции без пробелов по краям.
        val ans = (if (skipped) "" else when (section) {
            "ctr" -> getCounterAnswer()   // у счётчиков свой геттер ввода
            "lex" -> getLexAnswer()
            "trp" -> getTrAnswer()
            "conj" -> getUserAnswer()
            else -> ""
        }).trim()
        val nowT = System.currentTimeMillis()
        val t0 = questionShownAt[section]
        // Elapsed time counts only when it falls within 0 to 10 minutes; a missing show time, a
        // negative gap or a longer one is written as -1. For example, shown at 1000 and answered
        // at 4500 gives 3500.
        val time = if (t0 != null && nowT - t0 in 0..600_000) nowT - t0 else -1L   // вне 0..600000 мс время не пишем
        // The same nowT is used for the elapsed time and the stored timestamp.
        viewModelScope.launch { persistRecordStat(type, key, formKey, skipped, correct, ans, time, dir, nowT) }
    }

    // Отметка формы; при пустом ключе или форме ничего не записывается.
    private fun recordFormMark(type: String, key: String, formKey: String, correct: Boolean, skipped: Boolean = false) {
        // Whitespace-only values count as blank.
        if (key.isBlank() || formKey.isBlank()) return
        viewModelScope.launch { persistRecordFormMark(type, key, formKey, correct, skipped) }
    }

}
