package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private fun checkVerbAnswer(answer: String) {
        val conj = currentConjugation ?: return
        val correct = getCorrectAnswer(conj)
        // Conjugating a copy whose infinitive is the reading gives the kana-only answer. If that
        // conjugation throws, the kana variant is simply not accepted.
        val correctKatakana = runCatching {
            val entityCopy = conj.entity.copy(infinitive = conj.entity.reading)
            getCorrectAnswer(VerbGenerator.conjugate(entityCopy))
        }.getOrNull()
        val normUser = AnswerCheck.normalizeAnswer(answer)
        val acceptedList = mutableListOf(AnswerCheck.normalizeAnswer(correct))
        if (correctKatakana != null) acceptedList.add(AnswerCheck.normalizeAnswer(correctKatakana))

        if (currentFormType == QuizFormType.CONDITIONAL) {
            // The ば-conditional is also accepted for this form, in both kanji and kana spelling.
            acceptedList.add(AnswerCheck.normalizeAnswer(conj.conditionalBa))
            runCatching {
                val entityCopy = conj.entity.copy(infinitive = conj.entity.reading)
                VerbGenerator.conjugate(entityCopy).conditionalBa
            }.getOrNull()?.let { acceptedList.add(AnswerCheck.normalizeAnswer(it)) }
        }
        // Only group-1 verbs get the short causative-passive as an alternative.
        if (currentFormType == QuizFormType.CAUS_PASSIVE && conj.entity.group == 1) {
            // Короткая форма каузатива-пассива (…される) тоже засчитывается
            checkVerbAnswerShort(conj)?.let { acceptedList.add(AnswerCheck.normalizeAnswer(it)) }
            runCatching {
                val entityCopy = conj.entity.copy(infinitive = conj.entity.reading)
                checkVerbAnswerShort(VerbGenerator.conjugate(entityCopy))
            }.getOrNull()?.let { acceptedList.add(AnswerCheck.normalizeAnswer(it)) }
        }
        // A する-ending imperative also accepts the literary せよ, e.g. 勉強しろ → 勉強せよ.
        if (currentFormType == QuizFormType.IMPERATIVE && conj.imperative.endsWith("しろ")) {
            acceptedList.add(AnswerCheck.normalizeAnswer(conj.imperative.dropLast(2) + "せよ"))
            correctKatakana?.let { if (it.endsWith("しろ")) acceptedList.add(AnswerCheck.normalizeAnswer(it.dropLast(2) + "せよ")) }
        }
        if (currentFormType == QuizFormType.VOLITIONAL) {
            // The polite volitional is accepted alongside the plain one.
            acceptedList.add(AnswerCheck.normalizeAnswer(conj.politeVolitional))
            runCatching {
                val entityCopy = conj.entity.copy(infinitive = conj.entity.reading)
                VerbGenerator.conjugate(entityCopy).politeVolitional
            }.getOrNull()?.let { acceptedList.add(AnswerCheck.normalizeAnswer(it)) }
        }

        // An answer that normalizes to empty is never correct, even if an accepted form is empty.
        isCorrect = normUser.isNotEmpty() && conjAccepts(acceptedList, normUser)
        isChecked = true

        // The generic explanation is used when AnswerMistakes throws or returns null.
        quizMistake = if (isCorrect) null else
            runCatching {
                AnswerMistakes.verb(conj.entity, currentFormType, answer, uiLang == AppLanguage.RU)
            }.getOrNull() ?: conjFallbackMistake(answer, correct, conj.entity.infinitive,
                verbGroupName(conj.entity.group), currentFormType.label(uiLang))

        // Если ответ подсмотрен, в статистику его не считаем
        if (!quizPeeked) {
            // Peeked answers skip score and per-word stats but are still written to the test log.
            totalQuestions++
            if (isCorrect) score++
            saveScore()
        }
        // Whitespace is stripped from the logged correct answer.
        logConjAnswer(correct.replace(Regex("\\s"), ""),
            if (isCorrect) QuizOutcome.CORRECT else QuizOutcome.WRONG)

        if (!quizPeeked) {
            recordStat("verb", conj.entity.infinitive, isCorrect)
            recordFormMark("verb", conj.entity.infinitive, currentFormType.name, isCorrect)
        }
    }

    /** Запасное объяснение ошибки, если [AnswerMistakes] не дал своего. */
    private fun conjFallbackMistake(answer: String, right: String,
                                    word: String, kind: String, form: String): String? {
        val given = answer.trim()
        // No explanation is given for a blank answer or a blank correct form.
        if (given.isEmpty() || right.isBlank()) return null
        return trUi(
            "“$given” is not a form of $word ($kind). " +
                "Needed: «$form» – $right.",
            "«$given» – не форма слова $word ($kind). " +
                "Нужна «$form»: $right.")
    }

    private fun verbGroupName(group: Int): String = when (group) {
        1 -> trUi("u-verb, godan", "U-глагол, 五段")
        2 -> trUi("ru-verb, ichidan", "RU-глагол, 一段")
        else -> trUi("irregular verb", "неправильный глагол")
    }

    private fun trUi(en: String, ru: String): String = if (uiLang == AppLanguage.RU) ru else en

    /**
     * Builds the short form from the causative, e.g. 書かせる → 書かさ + れる = 書かされる. It returns null when
     * the causative does not end in せる or the verb ends in す.
     */
    private fun checkVerbAnswerShort(conjugation: VerbConjugation): String? {
        if (!conjugation.causative.endsWith("せる") ||
            conjugation.entity.infinitive.endsWith("す")) return null
        return conjugation.causative.dropLast(2) + "さ" + "れる"
    }

    private fun checkAdjAnswer(answer: String) {
        val conj = currentAdjConjugation ?: return
        val correct = getAdjAnswer(conj, currentAdjFormType)
        val correctKatakana = runCatching {
            val entityCopy = conj.entity.copy(kanji = conj.entity.reading)
            getAdjAnswer(AdjectiveGenerator.conjugate(entityCopy), currentAdjFormType)
        }.getOrNull()
        val normUser = AnswerCheck.normalizeAnswer(answer)
        val normCorrect = AnswerCheck.normalizeAnswer(correct)
        val acceptedList = mutableListOf(normCorrect)
        if (correctKatakana != null) acceptedList.add(AnswerCheck.normalizeAnswer(correctKatakana))
        if (!isIAdjType(conj.entity.type)) {
            // filter builds a new list before += appends, so the list is not modified while being
            // read. For example, 静かじゃない adds 静かではない.
            acceptedList += acceptedList.filter { "じゃ" in it }
                .map { it.replace("じゃ", "では") }
        }

        isCorrect = normUser.isNotEmpty() && conjAccepts(acceptedList, normUser)
        isChecked = true

        quizMistake = if (isCorrect) null else
            runCatching {
                AnswerMistakes.adjective(conj.entity, currentAdjFormType, answer, uiLang == AppLanguage.RU)
            }.getOrNull() ?: conjFallbackMistake(answer, correct, conj.entity.kanji,
                if (isIAdjType(conj.entity.type)) trUi("i-adjective", "い-прилагательное") else trUi("na-adjective", "な-прилагательное"),
                currentAdjFormType.label(uiLang))

        if (!quizPeeked) {
            totalQuestions++
            if (isCorrect) score++
            saveScore()
        }
        logConjAnswer(correct.replace(Regex("\\s"), ""),
            if (isCorrect) QuizOutcome.CORRECT else QuizOutcome.WRONG)

        if (!quizPeeked) {
            recordStat("adjective", conj.entity.kanji, isCorrect)
            recordFormMark("adjective", conj.entity.kanji, currentAdjFormType.name, isCorrect)
        }
    }

    private fun getAdjAnswer(c: AdjectiveConjugation, f: QuizAdjFormType): String = c.answerFor(f)

    /** ** Журнал тестов ** */
    var testLog by mutableStateOf<List<TestLogEntry>>(emptyList())
        private set

    /**
     * Можно ли автофокусировать поле ввода: включается после записи в журнал,
     * сбрасывается [disarmAutoFocus].
     */
    var autoFocusReady by mutableStateOf(false)
        private set

    /** Добавляет запись в начало журнала тестов (не больше 200 записей). */
    fun addTestLogEntry(entry: TestLogEntry) {
        // A blank `given` falls back to the live input of sections 0, 2, 3 and 5. SKIPPED entries
        // keep an empty string.
        val given = entry.given.ifBlank {
            if (entry.outcome == QuizOutcome.SKIPPED) "" else when (entry.section) {
                0 -> userAnswer
                2 -> lexAnswer
                3 -> counterAnswer
                5 -> trAnswer
                else -> ""
            }.trim()
        }
        // Newest entries go first and `at` is restamped here. Past 200 entries, the oldest are
        // dropped. `at` is also the key for dispute marks, so two entries in the same millisecond
        // share one mark.
        testLog = (listOf(entry.copy(at = System.currentTimeMillis(), given = given)) + testLog)
            .take(200)
        saveTestLog()
        autoFocusReady = true
    }

    fun disarmAutoFocus() { autoFocusReady = false }

    var quizTabActive by mutableStateOf(false)
        private set

    /**
     * Виден ли сейчас ответ на текущий вопрос теста.
     * В смешанном режиме (4) берётся раздел текущего вопроса.
     */
    val quizAnswerShown: Boolean
        get() {
            if (!quizTabActive) return false
            // Section 4 is mixed mode, so the current question's own section decides.
            return when (if (quizSection == 4) mixedCurrent else quizSection) {
                0 -> isChecked
                1 -> grammarPracticeResult is AuthService.GradeResult.Ok
                2 -> lexChecked
                3 -> counterChecked
                5 -> trChecked
                else -> false
            }
        }

    fun onQuizTabChanged(active: Boolean) {
        // Repeated calls with the same state do nothing, so the resets below run only on an actual
        // change.
        if (quizTabActive == active) return
        quizTabActive = active
        if (!active) statsReviewPriority = false
        lexAutoSpeak = false
    }

    val quizHw = HandwritingInputState()

    var quizHwField by mutableStateOf<QuizHwField?>(null)

    val readerHw = HandwritingInputState()

    var readerTabActive by mutableStateOf(false)

    var readerHwField by mutableStateOf<QuizHwField?>(null)

    var disputeRequest by mutableStateOf<DisputeRequest?>(null)

    var disputedAt by mutableStateOf<Set<Long>>(emptySet())
        private set

    fun isDisputed(e: TestLogEntry): Boolean = e.at in disputedAt

    fun markDisputed(e: TestLogEntry, on: Boolean) {
        // Отметки храним только для записей, которые ещё есть в журнале
        val present = testLog.map { it.at }.toHashSet()
        // Marks for entries no longer in the log are pruned, for example after the 200 cap removes
        // them.
        disputedAt = (if (on) disputedAt + e.at else disputedAt - e.at)
            .filter { it in present }
            .toSet()
        prefs.edit()
            .putString("test_log_disputed", disputedAt.joinToString(","))
            .apply()
    }

    fun lastLogOf(section: Int): TestLogEntry? = testLog.firstOrNull { it.section == section }

    fun testLogOf(section: Int?): List<TestLogEntry> {
        if (section == null) return testLog
        return testLog.filter { it.section == section }
    }

    /** Очищает журнал целиком или только записи раздела [section]. */
    fun clearTestLog(section: Int? = null) {
        testLog = if (section == null) emptyList() else testLog.filter { it.section != section }
        saveTestLog()
    }

    private fun saveTestLog() {
        val s = testLog.joinToString("\u0002") { it.encode() }
        prefs.edit().putString("test_log", s).apply()
    }
}
