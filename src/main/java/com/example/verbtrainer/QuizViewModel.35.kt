package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

class QuizViewModel(app: Application) : AndroidViewModel(app) {

    private val wordDao = QuizDatabase.get(app).wordDao()
    private val prefs = app.getSharedPreferences("verbtrainer", Context.MODE_PRIVATE)

    // ---- counter quiz state ----
    private val counterQuestionState = mutableStateOf<CounterQuestion?>(null)
    private val counterLoadingState = mutableStateOf(false)
    private val counterAnswerState = mutableStateOf("")
    private val counterCheckedState = mutableStateOf(false)
    private val counterCorrectState = mutableStateOf(false)
    private val counterSkippedState = mutableStateOf(false)
    private val counterMistakeState = mutableStateOf<String?>(null)
    private val counterMarksState = mutableStateOf(1)
    // Whether numbers are shown; persisted under "ctr_numbers".
    private val counterNumbersOnState = mutableStateOf(true)
    // Selected counter levels; persisted under "ctr_levels".
    private val counterLevelsState = mutableStateOf<Set<String>>(emptySet())
    // Counter score: answered correctly / total answered.
    private val counterScoreState = mutableStateOf(0)
    private val counterTotalState = mutableStateOf(0)
    suspend fun lexMistakeText(
        q: LexQuestion,
        given: String,
        dir: LexDirection,
        ru: Boolean
    ): String? {
        // An empty answer gets no hint at all, in either direction.
        if (given.isEmpty()) return null
        val altSet = q.alts.map { it.first }.toSet()

        if (!dir.answerInJp) {
            // EN/RU → 日本語: suggest Japanese words that actually have the typed sense,
            // other than the target and its accepted alternatives.
            val m = given.lowercase()
            // A one-letter meaning is too short to look up, so no hint is given.
            if (m.length < 2) return null
            // Hints must have a level and differ from the target and its accepted alternatives.
            // Sorting by level rank before distinctBy keeps the best-ranked entry for each
            // spelling, and at most two are shown.
            val pool = wordDao.wordsWithSense(m, ru, q.word, q.reading).filter {
                it.level.isNotBlank() && it.word != q.word && it.word !in altSet
            }.filter {
                AnswerCheck.meaningMatches(if (ru) it.translationRu else it.translationEn, it.type, it.word, m)
            }.sortedBy { lexLevelRank(it.level) }.distinctBy { it.word }.take(2)
            if (pool.isEmpty()) return null
            val w = pool.joinToString(", ") {
                // The reading is added only when it differs from the spelling, e.g. "食べる・たべる"; a
                // kana-only word is shown once.
                if (it.reading.isBlank() || it.reading == it.word) it.word else "${it.word}・${it.reading}"
            }
            return if (ru) "«$given» – это $w." else "“$given” is $w."
        }

        // 日本語 → EN/RU: the target's word, its readings and its accepted alternatives.
        val alts = buildSet {
            add(q.word)
            addAll(AnswerCheck.splitReadings(q.reading))
            addAll(altSet)
        }

        // If they wrote an inflected form of this same word (e.g. 食べた → 食べる),
        // point them to the dictionary form.
        for (c in Deconjugator.deconjugate(given)) {
            // Deconjugated candidates are checked against the word, each split reading and the
            // alternatives, so an inflected kana answer also matches.
            if (c.dict in alts) {
                return if (ru) "$given – форма слова. В ответ нужна словарная форма: ${q.word}."
                else "$given is an inflected form. Answer with the dictionary form: ${q.word}."
            }
        }

        val jpNorm = given

        // A kana answer may be a reading of SOME word even if the exact spelling is
        // not in the dictionary.
        val readingHits = buildList {
            // This range covers hiragana and katakana. A katakana answer is also looked up in
            // hiragana, and the set avoids a second lookup when the answer is already hiragana.
            if (jpNorm.all { it.code in 0x3041..0x30FF })
                setOf(jpNorm, KanaRomaji.toHiragana(jpNorm)).forEach {
                    addAll(wordDao.entriesByReading(it))
                }
        }
        // Spelling hits are listed before reading hits. The sort is stable, so at equal rank
        // distinctBy keeps the spelling match.
        val jpHits = (wordDao.entriesByWord(jpNorm) + readingHits).filter {
            // Never suggest the target itself or one of the accepted alternatives.
            !(it.word == q.word && it.reading == q.reading) && it.word !in altSet
        }.filter {
            // Entries with no usable sense in the chosen language are dropped, so a hint never
            // shows empty quotes.
            senses(ru, it).isNotBlank()
        }.sortedBy { lexLevelRank(it.level) }.distinctBy { it.word }.take(2)

        if (jpHits.isEmpty()) return null

        // A single hit spelled exactly as typed gets the short form without repeating the word.
        if (jpHits.size == 1 && jpHits[0].word == jpNorm)
            return "$jpNorm – «${senses(ru, jpHits[0])}»."
        val shown = jpHits.joinToString(", ") { "${it.word} «${senses(ru, it)}»" }
        return "$jpNorm: $shown."
    }

    /**
     * At most two senses, joined with "; ".
     */
    private fun senses(ru: Boolean, w: WordEntity): String =
        AnswerCheck.usableSenses(if (ru) w.translationRu else w.translationEn, w.type).take(2).joinToString("; ")


    // A word is only worth pointing the user at if it still has a usable sense
    // in the chosen language.
    private fun lexUsable(w: WordEntity, ru: Boolean): Boolean =
        AnswerCheck.usableSenses(if (ru) w.translationRu else w.translationEn, w.type).isNotEmpty()


    // ---- score resets, by quiz type ----
    fun resetLexScore() = resetCounters(listOf("lex"))

    private fun setCounterQuestion(question: CounterQuestion) { counterQuestionState.value = question }
    fun getCounterQuestion(): CounterQuestion? = counterQuestionState.value

    private fun setCounterLoading(loading: Boolean) { counterLoadingState.value = loading }
    fun getCounterLoading(): Boolean = counterLoadingState.value

    fun getCounterAnswer(): String = counterAnswerState.value
    fun setCounterAnswer(answer: String) { counterAnswerState.value = answer }

    private fun setCounterChecked(checked: Boolean) { counterCheckedState.value = checked }
    fun getCounterChecked(): Boolean = counterCheckedState.value

    private fun setCounterCorrect(correct: Boolean) { counterCorrectState.value = correct }
    fun getCounterCorrect(): Boolean = counterCorrectState.value

    private fun setCounterSkipped(skipped: Boolean) { counterSkippedState.value = skipped }
    fun getCounterSkipped(): Boolean = counterSkippedState.value

    private fun setCounterMistake(mistake: String?) { counterMistakeState.value = mistake }
    fun getCounterMistake(): String? = counterMistakeState.value

    private fun setCounterMarks(marks: Int) { counterMarksState.value = marks }
    fun getCounterMarks(): Int = counterMarksState.value

    private fun setCounterNumbersOn(on: Boolean) { counterNumbersOnState.value = on }
    fun getCounterNumbersOn(): Boolean = counterNumbersOnState.value

    fun toggleCounterNumbers() {
        setCounterNumbersOn(!getCounterNumbersOn())
        // The flipped value is saved, then the question is reloaded so the new setting applies at
        // once.
        prefs.edit().putBoolean("ctr_numbers", getCounterNumbersOn()).apply()
        loadNextCounterQuestion()
    }

    private fun setCounterLevels(levels: Set<String>) { counterLevelsState.value = levels }
    fun getCounterLevels(): Set<String> = counterLevelsState.value

    // Toggles a level in the counter selection and persists the result.
    fun toggleCounterLevel(level: String) {
        val next = getCounterLevels().toMutableSet()
        // remove returns false when the level was absent, so the level is added instead.
        if (!next.remove(level)) next.add(level)
        // Removing the last level is ignored, with no save and no reload.
        if (next.isEmpty()) return  // a level must stay selected
        setCounterLevels(next)
        prefs.edit().putStringSet("ctr_levels", next).apply()
        loadNextCounterQuestion()
    }

    private fun setCounterScore(score: Int) { counterScoreState.value = score }
    fun getCounterScore(): Int = counterScoreState.value

    private fun setCounterTotal(total: Int) { counterTotalState.value = total }
    fun getCounterTotal(): Int = counterTotalState.value

    fun resetCounterScore() = resetCounters(listOf("ctr"))

}
