package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var prefs: SharedPreferences
    /** UI language; RU selects the Russian texts. */
    lateinit var uiLang: AppLanguage

    private var trPool: List<TransitivityQuestion> = emptyList()
    /** The verb list [trPool] was built from; the pool is rebuilt when this list changes. */
    private var trPoolSource: List<VerbEntity>? = null

    /** Builds the question pool from every 自/他 verb pair that has glosses: two questions
     *  per pair, one with each verb as the source. Reused while the verb list is the same. */
    private suspend fun ensureTrPool() {
        val verbs = allVerbs
        // The pool is reused only while the same list instance is held; an equal but newly built
        // list still triggers a rebuild, and so does an empty pool.
        if (trPoolSource === verbs && trPool.isNotEmpty()) return
        if (verbs.isEmpty()) {
            trPool = emptyList(); return
        }
        val glosses = withContext(Dispatchers.IO) { PairGlosses.load(getApplication<Application>()) }
        // Position in the JLPT order; unknown levels sort last.
        val levelRank = { l: String ->
            val idx = listOf("N5", "N4", "N3", "N2", "N1").indexOf(l)
            if (idx < 0) 99 else idx
        }
        val seen = HashSet<String>()
        val questions = ArrayList<TransitivityQuestion>()
        for (verb in verbs) {
            if (verb.pairWord.isBlank()) continue
            val partner = verbPairEntity(verb) ?: continue
            val (vi, vt) = when {
                verb.transitivity == "自" && partner.transitivity == "他" -> verb to partner
                verb.transitivity == "他" && partner.transitivity == "自" -> partner to verb
                else -> continue
            }
            // Both verbs of a pair appear in the list, so each pair would be reached twice. The
            // key is always built intransitive-first, so the second visit is skipped.
            if (!seen.add(vi.infinitive + "|" + vt.infinitive)) continue
            val gloss = PairGlosses.of(glosses, vi.infinitive, vt.infinitive) ?: continue
            // The pair takes the easier of its two levels. N3 with N4 gives N4, and N5 with an
            // unknown level gives N5.
            val level = if (levelRank(vi.jlptLevel) <= levelRank(vt.jlptLevel)) vi.jlptLevel else vt.jlptLevel
            for (sourceIsVi in listOf(true, false)) {
                questions.add(
                    TransitivityQuestion(
                        vi.infinitive, vi.reading, vt.infinitive, vt.reading,
                        gloss.first, gloss.second, level, sourceIsVi
                    )
                )
            }
        }
        trPool = questions
        trPoolSource = verbs
    }

    /** The pool narrowed to the chosen levels; all five levels, or no match, serves the whole pool. */
    private fun servableTrPool(): List<TransitivityQuestion> {
        // With all five levels chosen, filtering would change nothing.
        if (trLevels.size >= 5) return trPool
        val f = trPool.filter { it.level in trLevels }
        return f.ifEmpty { trPool }
    }

    private fun trStatId(q: TransitivityQuestion) = statKey("trp", q.statKey)

    fun loadNextTrQuestion() {
        // State is reset before the coroutine starts, so the UI never shows the old answer against
        // the new question.
        trAnswer = ""; trChecked = false; trCorrect = false; trSkipped = false
        markShown("trp")
        trLoading = true
        viewModelScope.launch {
            fun samePair(q: TransitivityQuestion?, cand: TransitivityQuestion): Boolean =
                q != null && cand.viWord == q.viWord && cand.vtWord == q.vtWord

            ensureTrPool()
            val servable = servableTrPool()
            if (servable.isEmpty()) {
                trQuestion = null; trLoading = false; return@launch
            }
            val prev = trQuestion
            val prevId = prev?.let { trStatId(it) }
            // Ripe stats are taken in their returned order. A candidate is skipped if it is the
            // previous question or the other direction of the same pair. If none qualifies, the
            // pick falls back to random.
            val pick = (if (srsQueueOn) {
                val byId = servable.associateBy { trStatId(it) }
                val ripe = withContext(Dispatchers.IO) { ripeTrStats() }
                ripe.asSequence()
                    .map { statKey(it.itemType, it.itemKey) }
                    .filter { it != prevId }
                    .mapNotNull { byId[it] }
                    .firstOrNull { cand -> !samePair(prev, cand) }
            } else null) ?: servable.filter { !samePair(prev, it) }.ifEmpty { servable }.random()
            trQuestion = pick
            // A question with no stored stat shows 0 marks.
            trMarks = withContext(Dispatchers.IO) { trStatEntity(pick) }?.repetitions ?: 0
            trLoading = false
        }
    }

    fun trTask(ru: Boolean): String {
        val q = trQuestion ?: return ""
        return tr2(
            ru,
            "Its ${q.tgtRole} pair: ${q.tgtGloss(false)}",
            "Пара ${q.tgtRole}: ${q.tgtGloss(true)}"
        )
    }

    /** (word, reading-or-null) to reveal on the answer screen. */
    fun trAnswerParts(): Pair<String, String?> {
        val q = trQuestion ?: return "" to null
        return q.tgtWord to (q.tgtReading.takeIf { it.isNotBlank() && it != q.tgtWord })
    }

    /** Endings of both sides of the pair's schema, given only when the schema lists no pairs
     *  and has both endings; null otherwise. */
    fun trSideTails(): Pair<String, String>? {
        val q = trQuestion ?: return null
        val b = TransitivitySchemas.schemaOf(q.viReading, q.vtReading) ?: return null
        if (b.pairs.isEmpty() && b.vi.isNotEmpty() && b.vt.isNotEmpty()) return "…${b.vi}" to "…${b.vt}"
        return null
    }

    fun trSpeech(): String = trQuestion?.let { it.tgtReading.ifBlank { it.tgtWord } } ?: ""
    /** Text to speak for the source (prompt-side) word: its reading, or the word if the reading is blank. */
    fun trSourceSpeech(): String = trQuestion?.let { it.srcReading.ifBlank { it.srcWord } } ?: ""

    fun openTrVerb(word: String, reading: String) = openAnswerEntry(word, reading, isQuestion = true)

    private fun trAccepted(q: TransitivityQuestion): Set<String> {
        val s = HashSet<String>()
        // Lowercasing lets romaji match regardless of case. Blank forms are dropped so they never
        // become an accepted answer.
        fun add(x: String) { val t = AnswerCheck.normalizeAnswer(x).lowercase(); if (t.isNotEmpty()) s.add(t) }
        add(q.tgtWord)
        for (r in AnswerCheck.splitReadings(q.tgtReading)) {
            add(r); add(KanaRomaji.convert(r))
        }
        return s
    }

    fun checkTrAnswer() {
        val q = trQuestion ?: return
        // Checking twice would count the same answer twice in the score and total.
        if (trChecked) return
        val input = AnswerCheck.normalizeAnswer(trAnswer).lowercase()
        // Empty input is ignored rather than counted as wrong.
        if (input.isEmpty()) return
        trCorrect = input in trAccepted(q)
        trChecked = true
        trTotal += 1
        if (trCorrect) trScore += 1
        prefs.edit().putInt("trp_score", trScore).putInt("trp_total", trTotal).apply()
        logTrAnswer(q, if (trCorrect) QuizOutcome.CORRECT else QuizOutcome.WRONG)
        recordStat("trp", q.statKey, trCorrect)
    }

    /** Skips the unanswered question, recording it as a skip; once answered, moves on to the next one. */
    fun skipTrQuestion() {
        val q = trQuestion
        // After an answer, skip acts as "next".
        if (q == null || trChecked) { loadNextTrQuestion(); return }
        recordStat("trp", q.statKey, false, isSkip = true)
        // A skip records a stat but leaves the score and total unchanged.
        trSkipped = true; trCorrect = false; trChecked = true
        logTrAnswer(q, QuizOutcome.SKIPPED)
    }

    private fun logTrAnswer(q: TransitivityQuestion, outcome: QuizOutcome) {
        val ru = uiLang == AppLanguage.RU
        // This reads the current trQuestion, so it must run before the next question loads.
        val (word, reading) = trAnswerParts()
        addTestLogEntry(
            TestLogEntry(
                5,
                q.statKey,
                q.srcWord + " → " + q.tgtRole + ": " + q.tgtGloss(ru),
                if (reading != null) "$word • $reading" else word,
                outcome
            )
        )
    }

}
