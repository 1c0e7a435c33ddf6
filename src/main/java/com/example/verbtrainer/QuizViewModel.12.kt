package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import java.io.File

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Must be assigned before any toggle or load runs; reading it earlier throws.
     */
    internal lateinit var prefs: android.content.SharedPreferences

    lateinit var uiLang: AppLanguage

    private var statsReviewPriority = false

    /**
     * Insertion-ordered per-session counts, emptied when SRS is turned off.
     */
    private val sessionLapses = LinkedHashMap<String, Int>()

    private fun applyAnswer(
        entity: WordStatEntity,
        correct: Boolean,
        dir: LexDirection?,
        skipped: Boolean,
        now: Long
    ): StatOutcome {
        val pair = SrsEngine.apply(entity, correct, dir, skipped, now)
        return StatOutcome(pair.first, pair.second)
    }

    var srsNotice by mutableStateOf<String?>(null)
        internal set

    fun clearSrsNotice() {
        srsNotice = null
    }

    /**
     * Example in English: "−1 · word · word → meaning (2/3)"; with no direction: "−1 · word ·
     * streak (4)".
     */
    private fun penaltyNotice(word: String, dir: LexDirection?, jp: Int, ru: Int, au: Int, reps: Int): String {
        // Russian text only for RU; every other UI language gets English.
        val isRu = uiLang == AppLanguage.RU
        // Without a direction the notice shows the streak instead of a per-direction x/3 counter
        val (label, value) = when (dir) {
            null -> (if (isRu) "серия" else "streak") to reps.toString()
            LexDirection.JP_RU -> (if (isRu) "слово → перевод" else "word → meaning") to "$jp/3"
            LexDirection.RU_JP -> (if (isRu) "перевод → слово" else "meaning → word") to "$ru/3"
            LexDirection.AUDIO -> (if (isRu) "на слух" else "by ear") to "$au/3"
        }
        return "−1 · $word · $label ($value)"
    }

    var srsFirst by mutableStateOf(true)
        private set

    fun toggleSrsFirst() {
        srsFirst = !srsFirst
        prefs.edit().putBoolean("srs_first", srsFirst).apply()
        // Both quiz kinds are reloaded so the new ordering applies to the next question at once.
        loadNextQuestion()
        loadNextLexQuestion()
    }

    var srsEnabled by mutableStateOf(true)
        private set

    var statsReviewEpoch by mutableStateOf(0)
        private set

    /**
     * The SRS queue leads only while SRS is on and either the user chose SRS-first or a stats
     * review with due items is running.
     */
    val srsQueueOn: Boolean
        get() = srsEnabled && (srsFirst || statsReviewPriority)

    fun toggleSrsEnabled() {
        srsEnabled = !srsEnabled
        // Turning SRS off also ends any stats-review priority and, below, forgets this session's
        // lapse counts.
        if (!srsEnabled) statsReviewPriority = false
        prefs.edit().putBoolean("srs_enabled", srsEnabled).apply()
        if (!srsEnabled) sessionLapses.clear()
        refreshDueCounts()
        loadNextQuestion()
        loadNextLexQuestion()
    }

    fun startStatsReview(section: Int) {
        // Section 4 is the mixed review, so it counts what is due across all sections
        val due = if (section == 4) {
            dueCounts.sum()
        } else {
            // A section index outside dueCounts counts as nothing due.
            dueCounts.getOrElse(section) { 0 }
        }
        // Priority is raised only when SRS is on and something is due; otherwise the section opens
        // in its normal order.
        statsReviewPriority = srsEnabled && due > 0
        // Bumped on every mixed-review start, so a repeated start gives a new value even when
        // section 4 is already open.
        if (section == 4) statsReviewEpoch++
        changeQuizSection(section, false)
        when (section) {
            0 -> {
                currentConjugation = null
                currentAdjConjugation = null
                isChecked = false
                loadNextQuestion()
            }
            1 -> pickGrammarPracticeTask(true, due > 0)
            2 -> {
                lexQuestion = null
                loadNextLexQuestion(true)
            }
            3 -> {
                counterQuestion = null
                loadNextCounterQuestion()
            }
            4 -> pickMixedSection(true)
            5 -> {
                trQuestion = null
                loadNextTrQuestion()
            }
        }
    }

    val testSelectedLevels: SnapshotStateList<String> = mutableStateListOf("N5")

    var currentConjugation by mutableStateOf<VerbConjugation?>(null)
        private set
    var currentFormType by mutableStateOf<QuizFormType?>(null)
        private set

    var quizWordTypes by mutableStateOf<Set<WordType>>(emptySet())
        private set

    private fun loadQuizWordTypes(): Set<WordType> {
        val saved = prefs.getStringSet("quiz_word_types", null)
            ?.mapNotNull { runCatching { WordType.valueOf(it) }.getOrNull() }?.toSet()
        // Unknown stored names are dropped; if none remain, or nothing was saved, verbs are the
        // default.
        return if (saved.isNullOrEmpty()) setOf(WordType.VERBS) else saved
    }

    fun toggleQuizWordType(type: WordType) {
        if (type in quizWordTypes) {
            // The last selected type is never removed, so at least one always stays selected.
            if (quizWordTypes.size > 1) quizWordTypes = quizWordTypes - type
        } else {
            quizWordTypes = quizWordTypes + type
        }
        prefs.edit().putStringSet("quiz_word_types", quizWordTypes.map { it.name }.toSet()).apply()
        loadNextQuestion()
    }

    val quizVerbForms = mutableStateListOf<String>()
    val quizAdjForms = mutableStateListOf<String>()

    fun toggleQuizVerbForm(name: String) {
        if (name in quizVerbForms) {
            // The last selected form is kept, so the selection never becomes empty through
            // toggling.
            if (quizVerbForms.size > 1) quizVerbForms.remove(name)
        } else {
            quizVerbForms.add(name)
        }
        prefs.edit().putStringSet("quiz_verb_forms", quizVerbForms.toSet()).apply()
        loadNextQuestion()
    }

    fun toggleQuizAdjForm(name: String) {
        if (name in quizAdjForms) {
            // The last selected form is kept, so the selection never becomes empty through
            // toggling.
            if (quizAdjForms.size > 1) quizAdjForms.remove(name)
        } else {
            quizAdjForms.add(name)
        }
        prefs.edit().putStringSet("quiz_adj_forms", quizAdjForms.toSet()).apply()
        loadNextQuestion()
    }

    fun selectAllQuizForms() {
        quizVerbForms.clear()
        quizVerbForms.addAll(QuizFormType.values().map { it.name })
        quizAdjForms.clear()
        quizAdjForms.addAll(QuizAdjFormType.values().map { it.name })
        // Both selections go in one edit so they are stored together.
        prefs.edit()
            .putStringSet("quiz_verb_forms", quizVerbForms.toSet())
            .putStringSet("quiz_adj_forms", quizAdjForms.toSet())
            .apply()
        loadNextQuestion()
    }

    private fun randomVerbForm(v: VerbEntity): QuizFormType {
        val selected = QuizFormType.values().filter { quizVerbForms.contains(it.name) }
        // An empty selection counts as every form selected.
        val pool = selected.ifEmpty { QuizFormType.values().toList() }
        // Fallback order: selected forms this verb has, then any form it has, then the selection
        // even if the verb lacks them.
        val valid = pool.filter { VerbFormGaps.has(v.reading, it) }
        if (valid.isNotEmpty()) return valid.random()
        val available = QuizFormType.values().filter { VerbFormGaps.has(v.reading, it) }
        return available.ifEmpty { pool }.random()
    }

    private fun verbFormsAvailable(reading: String): Boolean {
        // Same rule as randomVerbForm: no selection means every form is allowed.
        if (quizVerbForms.isEmpty()) return true
        return QuizFormType.values().any { quizVerbForms.contains(it.name) && VerbFormGaps.has(reading, it) }
    }

    private fun randomAdjForm(): QuizAdjFormType {
        val selected = QuizAdjFormType.values().filter { quizAdjForms.contains(it.name) }
        return selected.ifEmpty { QuizAdjFormType.values().toList() }.random()
    }

    var currentQuizKind by mutableStateOf<QuizKind?>(null)
        private set
    var currentAdjConjugation by mutableStateOf<AdjectiveConjugation?>(null)
        private set
    var currentAdjFormType by mutableStateOf<QuizAdjFormType?>(null)
        private set
    var userAnswer by mutableStateOf("")

    var isChecked by mutableStateOf(false)
        private set
    var isCorrect by mutableStateOf(false)
        private set

    var quizSkipped by mutableStateOf(false)
        private set
    var quizMistake by mutableStateOf<String?>(null)
        private set

    var score by mutableStateOf(0)
        private set
    var totalQuestions by mutableStateOf(0)
        private set

    /**
     * Score and total are written in one edit so the stored pair stays consistent.
     */
    private fun saveScore() = prefs.edit().putInt("quiz_score", score).putInt("quiz_total", totalQuestions).apply()
    var showReading by mutableStateOf(false)
        private set
    fun toggleShowReading(value: Boolean) { showReading = value; prefs.edit().putBoolean("show_reading", value).apply() }
    var showTranslation by mutableStateOf(true)
        private set
    fun toggleShowTranslation(value: Boolean) { showTranslation = value; prefs.edit().putBoolean("show_translation", value).apply() }

    var quizMode by mutableStateOf(QuizMode.CHOICE)

    var clozeSentence by mutableStateOf<String?>(null)
        private set
    var clozeContextRu by mutableStateOf<String?>(null)
        private set
    var clozeContextEn by mutableStateOf<String?>(null)
        private set

    var importInProgress by mutableStateOf(false)
        private set
    var importProgress by mutableStateOf(0f)
        internal set

    private val wordNotesFile by lazy {
        File(getApplication<Application>().filesDir, "word_notes.json")
    }

    var updateAvailable by mutableStateOf(false)
        private set
    var serverVersion by mutableStateOf(0)
        private set
    var updateInProgress by mutableStateOf(false)
        private set
    var updateProgress by mutableStateOf<String?>(null)
        internal set
    var dictRefreshTick by mutableStateOf(0)
        private set

    var updateMessage: String? by mutableStateOf(null)

    var appUpdateAvailable by mutableStateOf(false)
        private set
    var serverAppVersionName by mutableStateOf<String?>(null)
        private set
    var serverAppCode by mutableStateOf(0)
        private set
    var serverAppNotes by mutableStateOf<String?>(null)
        private set
    var serverAppSize by mutableStateOf(0L)
        private set
    var apkDownloadInProgress by mutableStateOf(false)
        internal set
}
