package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    private val wordDao = AppDatabase.getInstance(application).wordDao()
    private val reviewLogDao = AppDatabase.getInstance(application).reviewLogDao()
    private val fsrsDao = AppDatabase.getInstance(application).fsrsStateDao()

    /** When the current question was shown, per section. */
    private val questionShownAt = HashMap<String, Long>()

    private fun markShown(section: String) { questionShownAt[section] = System.currentTimeMillis() }

    /** Maps a quiz type to the section name used in the review log. */
    private fun logSection(section: String): String = when {
        // Both conjugation quiz types are logged under one section. Every "lex:"-prefixed type
        // collapses to "lex", and "ctrn" joins "ctr".
        section == "verb" || section == "adjective" -> "conj"
        section.startsWith("lex:") -> "lex"
        section == "ctr" || section == "ctrn" -> "ctr"
        section == "trp" -> "trp"
        else -> section
    }

    /** Records one review, with the FSRS shadow stability after it, in the review
     *  log. The given answer is cut to 200 characters. */
    private suspend fun logReview(
        section: String, item: String, prompt: String,
        outcome: Int, answer: String, answerMs: Long,
        prevIntervalDays: Int, lastReviewedAt: Long, now: Long,
    ) {
        // Failures while logging are swallowed and never reach the caller.
        runCatching { withContext(Dispatchers.IO) {
            // Stability is computed before the insert so the row stores the value after this
            // review. A failure here also skips the insert.
            val stability = FsrsShadow.observe(
                fsrsDao, section, item, prompt, outcome, prevIntervalDays, lastReviewedAt, now)
            // elapsedDays is now minus lastReviewedAt, in the timestamps' units. It is -1 when
            // lastReviewedAt is 0 or less, meaning no earlier review.
            reviewLogDao.insert(
                ReviewLogEntity(
                    timestamp = now,
                    section = section,
                    item = item,
                    prompt = prompt,
                    outcome = outcome,
                    answer = answer.take(200),
                    answerMs = answerMs,
                    prevIntervalDays = prevIntervalDays,
                    elapsedDays = if (lastReviewedAt > 0) now - lastReviewedAt else -1L,
                    source = "app",
                    stabilityAfter = stability,
                )
            )
        } }
    }

    private val _backdropStatus = mutableStateOf("")
    var backdropStatus: String by _backdropStatus
        private set

    /** Word rows for the given kanji characters. */
    suspend fun kanjiRowsFor(chars: List<String>): List<WordEntity> =
        withContext(Dispatchers.IO) { wordDao.kanjiRowsIn(chars) }

    suspend fun translatorGloss(text: String, lang: String): List<GlossWord> =
        withContext(Dispatchers.IO) {
            TranslatorGloss.build(getApplication<Application>(), wordDao, text, lang)
        }

    private val prefs = getApplication<Application>().getSharedPreferences("verb_quiz_prefs", Context.MODE_PRIVATE)

    private val _gridMode = mutableStateOf(prefs.getBoolean("grid_mode", true))
    /**
     * The setter is public. Assigning directly changes only the in-memory state, while
     * updateGridMode also persists it.
     */
    var gridMode: Boolean by _gridMode

    fun updateGridMode(value: Boolean) { gridMode = value; prefs.edit().putBoolean("grid_mode", value).apply() }

    // While set, the pager does not react to swipes.
    private val _pagerSwipeBlocked = mutableStateOf(false)
    /**
     * This flag is never written to preferences and resets with the view model.
     */
    var pagerSwipeBlocked: Boolean by _pagerSwipeBlocked

    private val _autoUpdate = mutableStateOf(prefs.getBoolean("auto_update", false))
    var autoUpdate: Boolean by _autoUpdate
        private set

    fun updateAutoUpdate(value: Boolean) {
        autoUpdate = value
        prefs.edit().putBoolean("auto_update", value).apply()
        val app = getApplication<Application>()
        // The scheduled job follows the flag: enabling schedules it and disabling cancels it.
        if (value) AutoUpdateScheduler.schedule(app) else AutoUpdateScheduler.cancel(app)
    }

    private val _screensaverOn = mutableStateOf(prefs.getBoolean("screensaver_on", true))
    var screensaverOn: Boolean by _screensaverOn
        private set

    fun updateScreensaver(value: Boolean) {
        screensaverOn = value
        prefs.edit().putBoolean("screensaver_on", value).apply()
    }

    // Review reminder settings; every change reschedules the notifications.
    private val _reviewReminderOn = mutableStateOf(prefs.getBoolean("review_reminder_on", ReviewNotifications.DEFAULT_ON))
    var reviewReminderOn: Boolean by _reviewReminderOn
        private set
    private val _reviewReminderMin = mutableStateOf(
        prefs.getInt("review_reminder_min", ReviewNotifications.DEFAULT_MINUTE_OF_DAY))
    var reviewReminderMin: Int by _reviewReminderMin
        private set
    private val _reviewQuizOn = mutableStateOf(prefs.getBoolean("review_quiz_on", ReviewNotifications.DEFAULT_REVIEW_QUIZ))
    var reviewQuizOn: Boolean by _reviewQuizOn
        private set

    fun updateReviewReminder(on: Boolean) {
        reviewReminderOn = on
        prefs.edit().putBoolean("review_reminder_on", on).apply()
        // apply() updates the in-memory preferences at once, so the new value is already stored
        // when schedule runs.
        ReviewNotifications.schedule(getApplication<Application>())
    }

    fun updateReviewReminderTime(minuteOfDay: Int) {
        // The value is clamped to one day, 0..1439. So 1500 becomes 1439 and -10 becomes 0.
        reviewReminderMin = minuteOfDay.coerceIn(0, 24 * 60 - 1)
        prefs.edit().putInt("review_reminder_min", reviewReminderMin).apply()
        ReviewNotifications.schedule(getApplication<Application>())
    }

    fun updateReviewQuiz(on: Boolean) {
        reviewQuizOn = on
        prefs.edit().putBoolean("review_quiz_on", on).apply()
        ReviewNotifications.schedule(getApplication<Application>())
    }

    // Furigana above kanji, app-wide.
    private val _showFurigana = mutableStateOf(prefs.getBoolean("show_furigana", false))
    var showFurigana: Boolean by _showFurigana
        private set
    fun updateShowFurigana(value: Boolean) {
        showFurigana = value; prefs.edit().putBoolean("show_furigana", value).apply()
    }

    // Pitch accent marks above the reading.
    private val _showPitchAccent = mutableStateOf(prefs.getBoolean("show_pitch_accent", true))
    var showPitchAccent: Boolean by _showPitchAccent
        private set
    fun updateShowPitchAccent(value: Boolean) {
        showPitchAccent = value; prefs.edit().putBoolean("show_pitch_accent", value).apply()
    }

    // "Keep screen on" in minutes (0 = off, at most 15). The last non-zero value is
    // remembered so the toggle can restore it.
    private val _keepScreenOnMin = mutableStateOf(prefs.getInt("keep_screen_on_min", 0))
    var keepScreenOnMin: Int by _keepScreenOnMin
        private set
    private val _keepScreenOnLastMin = mutableStateOf(prefs.getInt("keep_screen_on_last_min", 5))
    var keepScreenOnLastMin: Int by _keepScreenOnLastMin
        private set

    fun updateKeepScreenOnMin(value: Int) {
        // Values outside the range are clamped: 20 becomes 15, -3 becomes 0.
        val m = value.coerceIn(0, 15)
        keepScreenOnMin = m
        prefs.edit().putInt("keep_screen_on_min", m).apply()
        // Only non-zero values are remembered, so turning the feature off keeps the last duration
        // for the toggle.
        if (m > 0) { keepScreenOnLastMin = m; prefs.edit().putInt("keep_screen_on_last_min", m).apply() }
    }

    fun toggleKeepScreenOn() =
        updateKeepScreenOnMin(if (keepScreenOnMin > 0) 0 else keepScreenOnLastMin.coerceAtLeast(1))

    // Multi-select word types; at least one stays selected, verbs by default.
    private val _activeWordTypes = mutableStateOf(loadWordTypes())
    var activeWordTypes: Set<WordType> by _activeWordTypes
        private set

    private fun loadWordTypes(): Set<WordType> {
        val saved = prefs.getStringSet("active_word_types", null)
            ?.mapNotNull { name -> runCatching { WordType.valueOf(name) }.getOrNull() }
            ?.toSet()
        // Stored names that no longer match a WordType are dropped. If nothing valid remains, or
        // nothing was stored, the selection falls back to VERBS.
        return if (saved.isNullOrEmpty()) setOf(WordType.VERBS) else saved
    }

    private fun saveWordTypes(types: Set<WordType>) {
        prefs.edit().putStringSet("active_word_types", types.map { it.name }.toSet()).apply()
    }

    fun toggleWordType(type: WordType) {
        val current = activeWordTypes.toMutableSet()
        // Removing a type is skipped when it is the only one left, so the set is never empty.
        // Toggling VERBS off with {VERBS} selected leaves {VERBS}.
        if (type in current) { if (current.size > 1) current.remove(type) } else current.add(type)
        activeWordTypes = current.toSet()
        saveWordTypes(activeWordTypes)
    }

    // VERBS whenever verbs are selected, otherwise ADJECTIVES.
    val wordTypeFilter: WordType
        get() = if (WordType.VERBS in activeWordTypes) {
            WordType.VERBS
        } else {
            WordType.ADJECTIVES
        }

    // Replaces the selection with a single type.
    fun updateWordTypeFilter(type: WordType) {
        activeWordTypes = setOf(type)
        saveWordTypes(activeWordTypes)
    }

    // Selected dictionary levels; an empty set means no level filter.
    private val _dictLevels = mutableStateOf(
        prefs.getStringSet("dict_levels", emptySet())?.toSet() ?: emptySet()
    )
    var dictLevels: Set<String> by _dictLevels
        private set

    fun toggleDictLevel(level: String) {
        dictLevels = if (level in dictLevels) dictLevels - level else dictLevels + level
        // A fresh set is written each time rather than one obtained from getStringSet.
        prefs.edit().putStringSet("dict_levels", dictLevels.toHashSet()).apply()
    }

    fun clearDictLevels() {
        // Returns early when already empty, which avoids a redundant preference write.
        if (dictLevels.isEmpty()) return
        dictLevels = emptySet()
        prefs.edit().putStringSet("dict_levels", HashSet()).apply()
    }

    // 1 when no level is selected (all levels), otherwise 0.
    private val lvlAll: Int get() = if (dictLevels.isEmpty()) 1 else 0
}
