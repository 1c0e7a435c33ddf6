package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel

private const val FIELD_SEPARATOR = "\u0001"
private const val TEST_LOG_SEPARATOR = "\u0002"
private const val TEST_LOG_TOTAL_LIMIT = 200

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences

    private fun formatSavedEntry(e: TestLogEntry): String {
        val f = FIELD_SEPARATOR
        return listOf(e.section, e.key, e.prompt, e.answer, e.outcome.code, e.at, e.refId, e.given).joinToString(f)
    }

    // Записи разделены \u0002, поля — \u0001; записи с неверным числом полей пропускаются
    private fun parseTestLog(raw: String?): List<TestLogEntry> {
        if (raw.isNullOrBlank()) return emptyList()
        val f = FIELD_SEPARATOR; val s = TEST_LOG_SEPARATOR
        return raw.split(s).mapNotNull { chunk ->
            val p = chunk.split(f)
            // Seven fields are also accepted, and the missing eighth field becomes "". Any other
            // count, or a non-numeric section, drops only that entry.
            if (p.size != 7 && p.size != 8) return@mapNotNull null
            TestLogEntry(
                p[0].toIntOrNull() ?: return@mapNotNull null,
                p[1], p[2], p[3], QuizOutcome.of(p[4]), p[5].toLongOrNull() ?: 0L,
                p[6].toLongOrNull() ?: 0L, p.getOrNull(7) ?: ""
            )
        }
    }

    private fun formatLoadedEntry(e: TestLogEntry) =
        listOf(e.section, e.key, e.prompt, e.answer, e.outcome.code, e.at, e.refId).joinToString("\u0001")

    /**
     * Legacy keys are migrated only while "test_log" is empty. They are removed in the same edit,
     * so the migration runs at most once.
     */
    private fun loadTestLog(): List<TestLogEntry> {
        val current = parseTestLog(prefs.getString("test_log", null))
        if (current.isNotEmpty()) return current
        val legacyTokens = listOf("quiz_log", "lex_log", "ctr_log")
        return if (legacyTokens.none(prefs::contains)) current else {
            val now = System.currentTimeMillis()

            // Создаём списки для каждого раздела
            val verbEntries = mutableListOf<TestLogEntry>()
            val lexEntries = mutableListOf<TestLogEntry>()
            val ctrEntries = mutableListOf<TestLogEntry>()

            // Миграция старого verb журнала (quiz_log)
            prefs.getString("quiz_log", null)?.split("\u0002")?.forEachIndexed { i, raw ->
                val p = raw.split("\u0001")
                // Old verb entries have five fields, and the third is not read. Entry i is dated i
                // minutes before now, so index 3 gets now − 180000 ms and the old order survives.
                if (p.size == 5) verbEntries.add(TestLogEntry(0, "${p[0]}|${p[1]}", "${p[0]} · ${p[1]}", p[3], QuizOutcome.of(p[4]), now - i * 60_000L))
            }

            // Миграция старых лексических журналов (lex_log и ctr_log)
            listOf(Pair(2, "lex_log"), Pair(3, "ctr_log")).forEach { (section, tok) ->
                prefs.getString(tok, null)?.split("\u0002")?.forEachIndexed { i, raw ->
                    val p = raw.split("\u0001")
                    if (p.size == 4) {
                        val entry = TestLogEntry(
                            section = section,
                            key = p[0],
                            prompt = p[1],
                            answer = p[2],
                            outcome = QuizOutcome.of(p[3]),
                            at = now - i * 60_000L
                        )
                        when (section) {
                            2 -> lexEntries.add(entry)
                            3 -> ctrEntries.add(entry)
                        }
                    }
                }
            }

            // Собираем все записи в один список
            val allEntries = (verbEntries + lexEntries + ctrEntries)
                .sortedByDescending { it.at }
                .take(TEST_LOG_TOTAL_LIMIT)

            // apply() writes in the background, so the returned list is used right away without
            // waiting for the write.
            prefs.edit()
                .putString("test_log", allEntries.joinToString("\u0002", transform = ::formatLoadedEntry))
                .remove("quiz_log")
                .remove("lex_log")
                .remove("ctr_log")
                .apply()
            allEntries
        }
    }

    /**
     * This returns "" when there is no current conjugation or no answer for it.
     */
    fun getCurrentCorrectAnswer(): String {
        return when (getCurrentQuizKind()) {
            QuizKind.VERB -> {
                val conj = getCurrentConjugation() ?: return ""
                getCorrectAnswer(conj) ?: ""
            }
            QuizKind.ADJECTIVE -> {
                val conj = getCurrentAdjConjugation() ?: return ""
                getAdjAnswer(conj, getCurrentAdjFormType()) ?: ""
            }
        }
    }

    /**
     * Spaces are stripped from the answer before it fills every "＿＿＿" in the sentence. With no
     * question, the blank becomes empty.
     */
    val clozeFilledSentence: String
        get() {
            val sentence = getClozeSentence() ?: return ""
            val answer = getCurrentCorrectAnswer().replace(" ", "")
            return sentence.replace("＿＿＿", answer)
        }

    val quizHasQuestion: Boolean
        get() = (getCurrentQuizKind() == QuizKind.VERB && getCurrentConjugation() != null) ||
                (getCurrentQuizKind() == QuizKind.ADJECTIVE && getCurrentAdjConjugation() != null)

    val quizPromptKanji: String
        get() = when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.entity?.infinitive.orEmpty()
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.entity?.kanji.orEmpty()
        }

    val quizPromptReading: String
        get() = when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.entity?.reading.orEmpty()
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.entity?.reading.orEmpty()
        }

    val quizPromptTranslationRu: String
        get() = when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.entity?.translationRu.orEmpty()
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.entity?.translationRu.orEmpty()
        }

    val quizPromptTranslationEn: String
        get() = when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.entity?.translationEn.orEmpty()
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.entity?.translationEn.orEmpty()
        }

    fun quizFormLabel(lang: AppLanguage): String = when (getCurrentQuizKind()) {
        QuizKind.VERB -> getCurrentFormType().label(lang)
        QuizKind.ADJECTIVE -> getCurrentAdjFormType().label(lang)
    }

    fun quizFormHint(lang: AppLanguage): String = when (getCurrentQuizKind()) {
        QuizKind.VERB -> getCurrentFormType().hint(lang)
        QuizKind.ADJECTIVE -> getCurrentAdjFormType().hint(lang)
    }

    val quizFormRule: String
        get() = when (getCurrentQuizKind()) {
            QuizKind.VERB -> getCurrentConjugation()?.let { verbRule(it.entity.group, it.entity.infinitive, getCurrentFormType()) }.orEmpty()
            QuizKind.ADJECTIVE -> getCurrentAdjConjugation()?.let { adjRule(it.entity.type, getCurrentAdjFormType()) }.orEmpty()
        }

    private fun verbRule(group: Int, infinitive: String, f: QuizFormType): String? {
        // Only TE and TA have the 行く exception. All other forms fall through to the regular rule,
        // which is keyed on the last character (null for an empty infinitive).
        if (group == 1 && VerbGenerator.isIkuFamily(infinitive)) {
            when (f) {
                QuizFormType.TE -> return "Исключение 行く: [Основа без く] + って (не いて)"
                QuizFormType.TA -> return "Исключение 行く: [Основа без く] + った (не いた)"
                else -> {}
            }
        }
        return verbRuleRegular(group, infinitive.lastOrNull(), f)
    }
}
