package com.example.verbtrainer

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel

class QuizViewModel(
    application: Application
) : AndroidViewModel(application) {

    // ── Язык интерфейса
    private var uiLang = AppLanguage.RU

    // ════════════════════════════════════════════════════════════
    //  ВИКТОРИНА
    // ════════════════════════════════════════════════════════════

    private fun verbClozeCandidates(c: VerbConjugation): List<Pair<QuizFormType, String>> =
        listOf(
            QuizFormType.MASU to c.politePresent,
            QuizFormType.TE to c.teForm,
            QuizFormType.NAI to c.plainNegative,
            QuizFormType.TA to c.plainPast,
            QuizFormType.MASHITA to c.politePast,
            QuizFormType.POTENTIAL to c.potential,
            QuizFormType.VOLITIONAL to c.volitional,
            QuizFormType.VOLITIONAL to c.politeVolitional,
            QuizFormType.CONDITIONAL to c.conditionalTara,
            QuizFormType.CONDITIONAL to c.conditionalBa,
            QuizFormType.DESIDERATIVE to c.desiderative,
            QuizFormType.PASSIVE to c.passive,
            QuizFormType.CAUSATIVE to c.causative,
            QuizFormType.CAUS_PASSIVE to c.causativePassive,
            QuizFormType.IMPERATIVE to c.imperative,
            QuizFormType.PROHIBITIVE to c.prohibitive
        ).filter { (t, _) -> VerbFormGaps.has(c.entity.reading, t) }
            .filterNot { (t, f) -> t == QuizFormType.PASSIVE && f == c.potential }

    /**
     * Unlike verbs, there is no gap filter here. The plain present is not a candidate.
     */
    private fun adjClozeCandidates(c: AdjectiveConjugation): List<Pair<QuizAdjFormType, String>> =
        listOf(
            QuizAdjFormType.PRESENT_NEG to c.presentNegative,
            QuizAdjFormType.PAST to c.pastAffirmative,
            QuizAdjFormType.PAST_NEG to c.pastNegative,
            QuizAdjFormType.POLITE to c.presentAffirmativePolite,
            QuizAdjFormType.POLITE_PAST to c.pastAffirmativePolite,
            QuizAdjFormType.ADVERB to c.adverbForm,
            QuizAdjFormType.TE to c.teForm,
            QuizAdjFormType.CONDITIONAL to c.conditionalBa
        )

    /**
     * Matches may overlap, because each search resumes one character after the previous hit: "ああ"
     * in "あああ" gives [0, 1]. Blank forms never reach here; bestClozeSpan skips them first.
     */
    private fun occurrences(s: String, sub: String): List<Int> {
        val r = mutableListOf<Int>()
        var i = s.indexOf(sub)
        while (i >= 0) { r += i; i = s.indexOf(sub, i + 1) }
        return r
    }

    /** 0 — форма не совпадает с границами токенов, 1 — совпадает,
     *  2 — совпадает и токен в начале формы относится к самому слову. */
    private fun clozeScore(tokens: List<MorphToken>, at: Int, form: String, lemmas: Set<String>): Int {
        // The form must start exactly where a token starts and end exactly where a token ends.
        // Otherwise it scores 0.
        val t = tokens.firstOrNull { it.start == at } ?: return 0
        if (tokens.none { it.end == at + form.length }) return 0
        return if (lemmas.contains(t.baseForm) || lemmas.contains(t.surface)) 2 else 1
    }

    /** Самая достоверная (форма, позиция) в предложении: сначала по оценке
     *  clozeScore, при равной оценке — более длинная форма. */
    private fun <T> bestClozeSpan(
        sentence: String,
        tokens: List<MorphToken>?,
        cands: List<Pair<T, String>>,
        lemmas: Set<String>
    ): ClozePick<T>? {
        var best: ClozePick<T>? = null
        for ((t, f) in cands) {
            // The dictionary form itself is never blanked, and neither are empty forms.
            if (f.isBlank() || lemmas.contains(f)) continue
            for (a in occurrences(sentence, f)) {
                // Without tokens every span scores 0, so only length decides.
                val sc = tokens?.let { clozeScore(it, a, f, lemmas) } ?: 0
                // Strict comparisons mean that on a full tie the first candidate found wins. That
                // is the earlier entry in the list, then the earlier position in the sentence.
                if (best == null || sc > best.score || (sc == best.score && f.length > best.form.length)) {
                    best = ClozePick(t, f, a, sc)
                }
            }
        }
        best?.let { Log.d("JCoreCloze", "форма «${it.form}» на позиции ${it.at}, оценка ${it.score}${if (tokens == null) " (словарь не готов)" else ""} · $sentence") }
        return best
    }

    /** Токены предложения — только от уже прогретого анализатора. Если он
     *  не готов, запускаем прогрев и возвращаем null. */
    private fun clozeTokens(sentence: String): List<MorphToken>? {
        // This never blocks on the analyzer. The caller falls back to length-only ranking.
        if (!MorphAnalyzer.isReady()) { warmUpMorph(); return null }
        return MorphAnalyzer.tokenizeSync(sentence)
    }

    /**
     * at + len must not exceed the sentence length. Only that one span is replaced.
     */
    private fun maskCloze(sentence: String, at: Int, len: Int): String =
        sentence.substring(0, at) + "＿＿＿" + sentence.substring(at + len)

    private fun applyClozeVerb(): Boolean {
        val c = currentConjugation ?: return false
        val blankSrc = c.entity.exampleSentence?.takeIf { it.isNotBlank() } ?: return false
        // Кандидаты — формы слова и формы, построенные от его чтения (каной),
        // чтобы найти их и в предложении, записанном каной.
        val kanaConj = runCatching { VerbGenerator.conjugate(c.entity.copy(infinitive = c.entity.reading)) }.getOrNull()
        // The kana forms may repeat the kanji forms. Duplicates only add equal-scoring ties.
        val clozeCands = (verbClozeCandidates(c) + (kanaConj?.let { verbClozeCandidates(it) } ?: emptyList()))
            .map { (f, s) -> f to s.replace(" ", "") }
        val lemmas = setOf(c.entity.infinitive, c.entity.reading)
        val best = bestClozeSpan(blankSrc, clozeTokens(blankSrc), clozeCands, lemmas) ?: return false
        currentFormType = best.type
        clozeSentence = maskCloze(blankSrc, best.at, best.form.length)
        clozeContextRu = c.entity.exampleTranslationRu ?: ""
        clozeContextEn = c.entity.exampleTranslationEn ?: ""
        return true
    }

    private fun applyClozeAdj(): Boolean {
        val a = currentAdjConjugation ?: return false
        val blankSrc = a.entity.exampleSentence?.takeIf { it.isNotBlank() } ?: return false
        // If conjugating the reading fails, only the kana candidates are lost.
        val kanaConj = runCatching { AdjectiveGenerator.conjugate(a.entity.copy(kanji = a.entity.reading)) }.getOrNull()
        val clozeCands = (adjClozeCandidates(a) + (kanaConj?.let { adjClozeCandidates(it) } ?: emptyList()))
            .map { (f, s) -> f to s.replace(" ", "") }
        val lemmas = setOf(a.entity.kanji, a.entity.reading)
        val best = bestClozeSpan(blankSrc, clozeTokens(blankSrc), clozeCands, lemmas) ?: return false
        currentAdjFormType = best.type
        clozeSentence = maskCloze(blankSrc, best.at, best.form.length)
        clozeContextRu = a.entity.exampleTranslationRu ?: ""
        clozeContextEn = a.entity.exampleTranslationEn ?: ""
        return true
    }

    // ── Проверить ответ ───────────────────────────────────────────

    fun checkAnswer(answer: String = userAnswer) {
        when (currentQuizKind) {
            QuizKind.VERB      -> checkVerbAnswer(answer)
            QuizKind.ADJECTIVE -> checkAdjAnswer(answer)
        }
    }

    /** «Не знаю»: засчитать ошибку и пометить вопрос проверенным.
     *  Если ответ уже проверен — пропуск просто даёт следующий вопрос, второй раз не
     *  засчитываем. В статистике и журнале пропуск метится отдельно. */
    fun skipQuizQuestion() {
        // Once the answer has been checked, skipping only advances. Nothing is recorded a second
        // time.
        if (isChecked) { loadNextQuestion(); return }
        // Если ответ подсмотрен, статистику здесь не пишем; запись в журнал — ниже.
        if (!quizPeeked) {
            when (currentQuizKind) {
                QuizKind.VERB -> currentConjugation?.let {
                    recordStat("verb", it.entity.infinitive, false, skipped = true)
                    recordFormMark("verb", it.entity.infinitive, currentFormType.name, false, skipped = true)
                }
                QuizKind.ADJECTIVE -> currentAdjConjugation?.let {
                    recordStat("adjective", it.entity.kanji, false, skipped = true)
                    recordFormMark("adjective", it.entity.kanji, currentAdjFormType.name, false, skipped = true)
                }
            }
        }
        quizSkipped = true
        correct = false
        isChecked = true
        // The correct answer is logged with whitespace removed, marked as skipped.
        logConjAnswer(currentCorrectAnswer.filterNot { it.isWhitespace() }, QuizOutcome.SKIPPED)
    }

    // ── Журнал ответов: вопрос = слово + форма ──────────

    /** Ключ записи журнала: слово вопроса + форма. */
    fun conjLogKey(): String =
        quizPromptKanji + "|" + when (currentQuizKind) {
            QuizKind.VERB -> currentFormType.name
            QuizKind.ADJECTIVE -> currentAdjFormType.name
        }

    private fun logConjAnswer(answer: String, outcome: QuizOutcome) {
        // With a blank prompt, no log entry is written.
        val head = quizPromptKanji.ifBlank { return }
        addTestLogEntry(
            TestLogEntry(
                0,
                conjLogKey(),
                "$head · ${quizFormLabel(uiLang)}",
                answer,
                outcome
            )
        )
    }

    // ── Приём ответа, набранного ромадзи ─────────────────────────────

    private fun conjAccepts(accepted: List<String>, given: String): Boolean {
        // An exact match is accepted before any romaji handling.
        if (given in accepted) return true
        val low = given.lowercase()
        if (low.isEmpty()) return false
        // Only lowercase ASCII letters and hyphens count as romaji. Anything else is rejected
        // here.
        if (!low.all { it in 'a'..'z' || it == '-' }) return false // не ромадзи
        // Only accepted answers made entirely of hiragana (U+3041–U+309F) or katakana
        // (U+30A0–U+30FF) are compared. An answer containing kanji can only match exactly.
        return accepted.any { kana ->
            kana.isNotEmpty() && kana.all { it in '\u3041'..'\u309f' || it in '\u30a0'..'\u30ff' } &&
                KanaRomaji.convert(kana) == low
        }
    }
}
