package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE)

    // ── Vocabulary (Room-backed) ───────────────────────────────────────────────
    internal lateinit var statDao: WordStatDao

    // ── Lexicon shared data ────────────────────────────────────────────────────
    private var lexNoAudio: Set<String>? = null
    private val lexRowCache: HashMap<String, WordEntity> = HashMap()

    private var trPool: List<TransitivityQuestion> = emptyList()

    // ── Transitivity due ──────────────────────────────────────────────────────
    // With a loaded pool, only due cards whose question the pool can still serve are counted.
    private suspend fun countDueTrServable(now: Long): Int {
        // With no pool loaded, servability can't be checked, so the raw due count is used.
        if (trPool.isEmpty()) return statDao.countDueTransitivityRaw(now)
        val servable = servableTrPool().map { trStatId(it) }.toHashSet()
        return statDao.getDueTransitivity(now, 500)
            .count { statKey(it.itemType, it.itemKey) in servable }
    }

    // ── Mixed session sections ────────────────────────────────────────────────
    var mixedSections: Set<Int> by mutableStateOf(loadMixedSections())
        private set

    var mixedCurrent: Int by mutableStateOf(prefs.getInt("mixed_current", 0))
        private set

    /** Saved section selection; falls back to every section when nothing valid is saved.
     *  A saved selection of exactly 0..3 is widened to include section 5. */
    private fun loadMixedSections(): Set<Int> {
        val saved = prefs.getStringSet("mixed_sections", null)
            ?.mapNotNull { it.toIntOrNull() }
            ?.filter { it in 0..3 || it == 5 }
            ?.toSet()
        val all = setOf(0, 1, 2, 3, 5)
        if (saved.isNullOrEmpty()) return all
        // A saved selection of exactly 0..3 becomes all five sections. Any other non-empty subset
        // is kept as saved.
        return if (saved == setOf(0, 1, 2, 3)) all else saved
    }

    fun toggleMixedSection(section: Int) {
        val set = mixedSections.toMutableSet()
        // remove returns false when the section was absent, so this one call toggles it either
        // way.
        if (!set.remove(section)) set.add(section)
        // The last remaining section can't be switched off.
        if (set.isEmpty()) return
        mixedSections = set
        prefs.edit().putStringSet("mixed_sections", set.map { it.toString() }.toSet()).apply()
        // The current section was just switched off, so move to one that is still selected.
        if (mixedCurrent !in set) pickMixedSection()
    }

    // ── Scores shown (this session + other counters) ──────────────────────────
    val scoreShown: Int get() = score + quizCountersOthers.score("quiz")
    val totalShown: Int get() = totalQuestions + quizCountersOthers.total("quiz")
    val lexScoreShown: Int get() = lexScore + quizCountersOthers.score("lex")
    val lexTotalShown: Int get() = lexTotal + quizCountersOthers.total("lex")
    val counterScoreShown: Int get() = counterScore + quizCountersOthers.score("ctr")
    val counterTotalShown: Int get() = counterTotal + quizCountersOthers.total("ctr")
    val trScoreShown: Int get() = trScore + quizCountersOthers.score("trp")
    val trTotalShown: Int get() = trTotal + quizCountersOthers.total("trp")
    val grammarScoreShown: Int get() = grammarScore + quizCountersOthers.score("gram")
    val grammarAnsweredShown: Int get() = grammarAnswered + quizCountersOthers.total("gram")

    /**
     * Includes every section's session score plus all counters kept outside this session.
     */
    val allScore: Int
        get() = score + lexScore + counterScore + grammarScore + trScore +
            quizCountersOthers.score

    val allAnswered: Int
        get() = totalQuestions + lexTotal + counterTotal + grammarAnswered + trTotal +
            quizCountersOthers.total

    fun resetAllScores() {
        resetCounters(QuizCounters.SECTIONS)
    }

    // ── Grammar mute in the mixed session ─────────────────────────────────────
    var grammarMutedUntil: Long by mutableStateOf(prefs.getLong("grammar_mixed_muted_until", 0L))
        private set

    val grammarMutedInMixed: Boolean get() = System.currentTimeMillis() < grammarMutedUntil

    val grammarMuteMinutesLeft: Int
        get() = ((grammarMutedUntil - System.currentTimeMillis()) / 60_000L).coerceAtLeast(0L).toInt()

    /** Mutes grammar in the mixed session for one hour. */
    fun muteGrammarInMixed() {
        // 3,600,000 ms is one hour.
        grammarMutedUntil = System.currentTimeMillis() + 3_600_000L
        prefs.edit().putLong("grammar_mixed_muted_until", grammarMutedUntil).apply()
        // Leave grammar at once if it is the current mixed section while quizSection is 4.
        if (quizSection == 4 && mixedCurrent == 1) pickMixedSection()
    }

    fun unmuteGrammarInMixed() {
        grammarMutedUntil = 0L
        prefs.edit().putLong("grammar_mixed_muted_until", 0L).apply()
    }

    /** Picks the next mixed section: sections with due cards are preferred, the current one is
     *  avoided when there is a choice, and due sections are drawn weighted by their due count. */
    fun pickMixedSection(forceNew: Boolean = false) {
        val unmuted = mixedSections.filter { !(it == 1 && grammarMutedInMixed) }
        // If grammar is the only section and is muted, it is used anyway. An empty selection falls
        // back to section 0.
        val candidates = unmuted.ifEmpty { mixedSections.toList() }.ifEmpty { listOf(0) }
        // Sections missing from dueCounts count as having nothing due.
        val withDue = candidates.filter { dueCounts.getOrElse(it) { 0 } > 0 }
        var pool = withDue.ifEmpty { candidates }
        // The current section is dropped only when another remains, so a single-section pool
        // repeats it.
        if (pool.size > 1) pool = pool.filter { it != mixedCurrent }
        val duePool = pool.filter { dueCounts.getOrElse(it) { 0 } > 0 }
        val next = if (duePool.isEmpty()) {
            pool.random()
        } else {
            // Weighted draw by due count. With due counts 3 and 1, roll is in 0..3: rolls 0–2 pick
            // the first section and roll 3 picks the second.
            var roll = (0 until duePool.sumOf { dueCounts.getOrElse(it) { 0 } }).random()
            duePool.first {
                roll -= dueCounts.getOrElse(it) { 0 }
                roll < 0
            }
        }
        mixedCurrent = next
        prefs.edit().putInt("mixed_current", next).apply()
        ensureMixedQuestion(forceNew)
    }

    fun ensureMixedQuestion(forceNew: Boolean = false) {
        // Muted grammar is skipped only when another section is selected. Otherwise grammar keeps
        // being served.
        if (mixedCurrent == 1 && grammarMutedInMixed && mixedSections.any { it != 1 }) {
            pickMixedSection(forceNew)
            return
        }
        // forceNew clears the current question of the active section before loading, even if it is
        // unanswered.
        if (forceNew) {
            when (mixedCurrent) {
                // The second argument tells the grammar picker whether grammar has cards due.
                1 -> pickGrammarPracticeTask(true, dueCounts.getOrElse(1) { 0 } > 0)
                2 -> {
                    lexQuestion = null
                    loadNextLexQuestion(true)
                }
                3 -> {
                    counterQuestion = null
                    loadNextCounterQuestion()
                }
                5 -> {
                    trQuestion = null
                    loadNextTrQuestion()
                }
                else -> {
                    currentConjugation = null
                    currentAdjConjugation = null
                    isChecked = false
                    loadNextQuestion()
                }
            }
            return
        }
        when (mixedCurrent) {
            // A new grammar task is needed when there is none, its sample was revealed, or it was
            // graded Ok.
            1 -> if (grammarPracticeTask == null || grammarPracticeSampleRevealed ||
                grammarPracticeResult is AuthService.GradeResult.Ok
            ) pickGrammarPracticeTask(true)
            2 -> if (lexQuestion == null || lexChecked) loadNextLexQuestion()
            3 -> if (counterQuestion == null || counterChecked) loadNextCounterQuestion()
            5 -> if (trQuestion == null || trChecked) loadNextTrQuestion()
            else -> if (!quizHasQuestion || isChecked) loadNextQuestion()
        }
    }

    // ── Import ────────────────────────────────────────────────────────────────

    fun forceReloadDatabase() {
        viewModelScope.launch {
            importBundledWords()
            val freshVersion = WordImporter.versionFromAssets(getApplication())
            // Every version and seed key is stamped with the asset version just imported.
            prefs.edit()
                .putInt("db_version", freshVersion).putInt("pitch_seeded", freshVersion)
                .putInt("pair_seeded", freshVersion).putInt("freq_seeded", freshVersion)
                .apply()
            // Cached lexicon rows and noun lists are cleared so the reload doesn't reuse rows from
            // the old database.
            startupNouns = emptyList(); lexNoAudio = null; lexRowCache.clear(); startupLeveledNouns = emptyList()
            loadAllWords()
        }
    }

    private fun getCorrectAnswer(conj: VerbConjugation): String = answerFor(conj, currentFormType)

    // ── Due counts ────────────────────────────────────────────────────────────
    var dueCounts: List<Int> by mutableStateOf(emptyList())
        private set

    val dueTotal: Int get() = dueCounts.sum()

    var capacityFree: Boolean by mutableStateOf(false)
        private set

    // ── Conjugation due ───────────────────────────────────────────────────────
    // With verbs or adjectives loaded, only due cards the session can serve are counted.
    private suspend fun countDueConjServable(now: Long): Int {
        // With nothing loaded, servability can't be checked, so the plain due count is used.
        if (allVerbs.isEmpty() && allAdjectives.isEmpty())
            return statDao.countDueConj(now, LEX_SKIP_WORDS)
        return statDao.getDueOfTypes(now, listOf("verb", "adjective"), 500, LEX_SKIP_WORDS)
            .count { conjServable(it.itemType, it.itemKey) }
    }
}
