package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    // Collects every accepted spelling of the word, its alternatives and duplicates, then falls back
    // to matching a kanji variant by reading.
    private fun lexMatchesJp(q: LexQuestion, given: String): Boolean {
        val set = HashSet<String>()
        addWord(set, q.word, q.reading, q.reading2, q.romaji)
        for ((w, r) in q.alts) addWord(set, w, r)
        for (f in AnswerCheck.lexDigitForms(q.word, q.reading, q.type)) addForm(set, f)
        for ((w, r) in q.alts) {
            for (f in AnswerCheck.lexDigitForms(w, r, "")) addForm(set, f)
        }
        val context: Context = getApplication<Application>()
        for (f in AltForms.of(context, q.word, q.reading)) addForm(set, f)
        for ((w, r) in q.alts) {
            for (f in AltForms.of(context, w, r)) addForm(set, f)
        }
        for ((w, r) in listOf(q.word to q.reading) + q.alts) {
            for ((dw, dr) in DupMap.dupsOf(context, w, r)) addWord(set, dw, dr)
        }
        // This uses the same whitespace and case normalization as addForm, plus half-width digits,
        // so the answer is compared in the same form as the stored entries.
        val norm = AnswerCheck.halfWidthDigits(given.replace(Regex("\\s"), "").lowercase())
        if (norm in set) return true
        return lexKanjiVariantMatches(
            norm,
            listOf(Triple(q.word, q.reading, q.reading2)) + q.alts.map { (w, r) -> Triple(w, r, "") },
        )
    }

    private fun addWord(out: HashSet<String>, word: String, reading: String, reading2: String = "", romaji: String = "") {
        addForm(out, word)
        for (rd in AnswerCheck.splitReadings(reading) + AnswerCheck.splitReadings(reading2)) {
            addForm(out, rd)
            addForm(out, KanaRomaji.convert(rd))
        }
        if (romaji.isNotBlank()) addForm(out, romaji)
    }

    private fun addForm(out: HashSet<String>, f: String) {
        val n = f.replace(Regex("\\s"), "").lowercase()
        // Blank readings or romaji are dropped here, so an empty answer can never match.
        if (n.isNotEmpty()) out.add(n)
    }

    /**
     * Unknown or empty levels rank after N1.
     */
    internal fun lexLevelRank(level: String): Int = when (level) {
        "N5" -> 0
        "N4" -> 1
        "N3" -> 2
        "N2" -> 3
        "N1" -> 4
        else -> 5
    }

    // Accepts an answer written with kanji when its kanji follow a candidate's kanji in order and its
    // tokenized reading equals one of that candidate's readings.
    private fun lexKanjiVariantMatches(given: String, candidates: List<Triple<String, String, String>>): Boolean {
        // Kana and romaji answers were already checked against the set, so only answers containing
        // kanji are worth tokenizing.
        if (!given.any { MorphAnalyzer.isKanji(it) }) return false
        val tokens = MorphAnalyzer.tokenizeSync(given) ?: return false
        val sb = StringBuilder()
        for (token in tokens) {
            val reading = token.reading
            if (reading != null) {
                sb.append(reading)
                continue
            }
            // If a kanji token has no reading, the answer's kana cannot be built, so the whole
            // answer is rejected.
            if (token.surface.any { MorphAnalyzer.isKanji(it) }) return false
            sb.append(MorphAnalyzer.toHiragana(token.surface))
        }
        val givenKana = sb.toString()
        val givenKanji = given.filter { MorphAnalyzer.isKanji(it) }
        return candidates.any { (word, reading, reading2) ->
            val wordKanji = word.filter { MorphAnalyzer.isKanji(it) }
            // Without this, a kana-only candidate would pass the kanji check, because matched == 0
            // == length.
            if (wordKanji.isEmpty()) return@any false
            var matched = 0
            // Subsequence match: each kanji of the word must appear in the answer in order, and
            // extra kanji are allowed. For example, word kanji "日本" against answer kanji "日本語"
            // gives matched = 2, so it passes, but the reading must still match.
            for (c in givenKanji) {
                if (matched < wordKanji.length && c == wordKanji[matched]) matched++
            }
            matched == wordKanji.length &&
                (AnswerCheck.splitReadings(reading) + AnswerCheck.splitReadings(reading2)).any {
                    MorphAnalyzer.toHiragana(it.replace(Regex("\\s"), "")) == givenKana
                }
        }
    }

    private fun lexMatchesMeaning(q: LexQuestion, given: String, ru: Boolean): Boolean =
        AnswerCheck.meaningMatches(if (ru) q.translationRu else q.translationEn, q.type, q.word, given) ||
            AcceptedAnswersSync.answers(getApplication<Application>())
                .matches(AcceptedAnswerKey(q.word, q.reading, q.type), ru, given)

    private fun lexNearMeaning(q: LexQuestion, given: String, ru: Boolean): Boolean =
        AnswerCheck.meaningNear(if (ru) q.translationRu else q.translationEn, given, 2, q.word) ||
            AcceptedAnswersSync.answers(getApplication<Application>())
                .near(AcceptedAnswerKey(q.word, q.reading, q.type), ru, given)

    private fun explainLexMistake(q: LexQuestion, given: String, dir: LexDirection, ru: Boolean) {
        viewModelScope.launch {
            // Any failure while building the message becomes null instead of an exception.
            val msg = runCatching {
                withContext(Dispatchers.IO) {
                    // The level is only reported when the word is an accepted spelling of q;
                    // otherwise it is null.
                    LeechMistakeExplain.buildMistakeMessage(
                        levelProvider = { word ->
                            if (lexMatchesJp(q, word)) com.example.verbtrainer.lexicon.LexiconLevels.levelOf(getApplication(), q.word, q.reading) else null
                        },
                        dir = dir, word = q.word, reading = q.reading, reading2 = q.reading2,
                        type = q.type, givenRaw = given,
                        targetMeaning = if (ru) q.translationRu else q.translationEn,
                        isRu = ru, repo = lexRepo,
                    )
                }
            }.getOrNull()
            // stale-guard: пока грузили — вопрос/сессия сменились?
            if (lexQuestion === q && lexChecked && !lexCorrect) setLexMistake(msg)
        }
    }

    private fun loadLeechHelp(q: LexQuestion, ru: Boolean) {
        val ctx: Application = getApplication()
        viewModelScope.launch {
            val help = runCatching {
                withContext(Dispatchers.IO) {
                    buildLeechHelp(
                        ctx, q,
                        AnswerCheck.wwwjdicMeaning(if (ru) q.translationRu else q.translationEn, q.word, ru), ru,
                        ) { word, type -> lexRepo.set(word, type) }
                }
            }.getOrNull()
            // This applies the same stale-result guard as explainLexMistake. The identity check on
            // q drops help that finishes after the question has changed.
            if (lexQuestion === q && lexChecked && !lexCorrect) setLexLeechHelp(help)
        }
    }
}
