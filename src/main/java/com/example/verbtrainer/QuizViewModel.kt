package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import androidx.work.WorkInfo
import java.io.File
import java.time.LocalDate
import java.util.Calendar
import kotlin.collections.ArrayDeque
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both values are in days, and the 3-day soon window falls inside the 14-day horizon.
 */
const val CAPACITY_HORIZON_DAYS = 14
const val CAPACITY_SOON_DAYS = 3

/** Пропуск на месте слова в cloze-вопросе. */
const val CLOZE_BLANK = "＿＿＿"

const val DUE_SCAN_CAP = 500
const val FAV_FILTER_ALL = "all"
const val GRAMMAR_HISTORY_CAP = 100

const val QUIZ_REDRAW_TRIES = 4

/** Отсрочка отправки SRS после ответа. */
const val SRS_PUSH_DELAY_MS = 20_000L

const val LAPSE_RETURN_AFTER = 3
/**
 * 60 * 60_000 ms = 3,600,000 ms, which is one hour.
 */
const val LEX_MUTE_MS = 60 * 60_000L
/**
 * This is the same one-hour value as LEX_MUTE_MS but defined separately, so either can change
 * alone.
 */
const val GRAMMAR_MUTE_MS = 60 * 60_000L

const val KANJI_WORDS_LIMIT = 300

const val KANJI_CARD_STACK_CAP = 10

const val LEX_RECENT_CAP = 10

/**
 * This is the same string as the "trp" entry in RETENTION_ORDER.
 */
const val TR_STAT_TYPE = "trp"

/** Символы, считающиеся цифрами при разборе счётных слов. */
val COUNTER_NUMERALS = "一二三四五六七八九十百千万〇0123456789".toSet()

/** Порядок уровней JLPT. */
val STATS_LEVELS = listOf("N5", "N4", "N3", "N2", "N1")

/** Порядок режимов в статистике удержания. */
val RETENTION_ORDER = listOf("lex", "conj", "ctr", "trp", "grammar")

const val RETENTION_WINDOW_DAYS = 90L

/**
 * 600_000 ms is ten minutes.
 */
const val LATENCY_CAP_MS = 600_000L

const val SESSION_LAPSE_CAP = 30

const val TEST_LOG_CAP = 200

/** Девять базовых форм глаголов прежних наборов. */
private val LEGACY_VERB_FORMS_9 = setOf(
    "MASU", "TE", "NAI", "TA", "MASHITA", "POTENTIAL", "VOLITIONAL", "CONDITIONAL", "DESIDERATIVE",
)

/** Прежние наборы форм глаголов: базовый, с CAUS_PASSIVE и с пассивом и каузативом. */
val LEGACY_VERB_FORM_SETS: List<Set<String>> = listOf(
    LEGACY_VERB_FORMS_9,
    LEGACY_VERB_FORMS_9 + "CAUS_PASSIVE",
    LEGACY_VERB_FORMS_9 + setOf("PASSIVE", "CAUSATIVE", "CAUS_PASSIVE"),
)

const val LEX_NEW_PER_DAY_DEFAULT = 7
/**
 * The list contains LEX_NEW_PER_DAY_DEFAULT (7), and 0 comes last, after 10.
 */
val LEX_NEW_PER_DAY_STEPS = listOf(5, 6, 7, 8, 9, 10, 0)

/** Кап по умолчанию (см. [LEX_NEW_CAP_STEPS]). */
const val LEX_NEW_CAP_DEFAULT = 100

/**
 * The list contains LEX_NEW_CAP_DEFAULT (100), and 0 comes last, after 200.
 */
val LEX_NEW_CAP_STEPS = listOf(50, 100, 150, 200, 0)

const val STATS_MIN_SHOWN = 4

const val STATS_PROBLEM_LIMIT = 8

private const val LEX_ALTS_CAP = 40

private const val LEX_LOOSE_CAP = 20

private const val LEX_SENSE_FIRST = 3

const val LEX_NEW_EVERY = 4

/** Все части речи лексических режимов. */
val LEX_POS_ALL = listOf(
    "Noun", "Verb", "Adjective", "Adverb", "Expression", "Pronoun",
    "Conjunction", "Interjection", "Numeral", "Prefix", "Suffix", "Auxiliary",
)

/** Числительные, которые лексические режимы пропускают. */
val LEX_SKIP_WORDS = listOf(
    "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
    "一つ", "二つ", "三つ", "四つ",
    "五つ", "六つ", "七つ", "八つ", "九つ",
)

/** Пометы регистра JMdict и их классы. */
private val REGISTER_CLASSES = mapOf(
    "hon" to "hon", "hum" to "hum", "pol" to "pol", "col" to "col", "fam" to "fam",
    "sl" to "sl", "net-sl" to "sl", "vulg" to "vulg",
)

/** Диалектные теги JMdict. */
val POMET_DIALECTS = setOf(
    "ksb", "ktb", "kyb", "osb", "hob", "tsb", "thb", "nab", "rkb", "kyu", "tsug",
)

/** Прочие помет-теги JMdict: архаизм, устаревшее, редкое, вульгаризм, обидное, сленг
 *  (+сетевой). */
val POMET_CODES = setOf(
    "arch", "obs", "dated", "rare", "vulg", "derog", "sl", "net-sl",
)

/** Сначала слова с назначенным сроком по возрастанию nextDue, слова с nextDue == 0 – в конце. */
internal val LEX_LEARNING_ORDER = compareBy<QuizViewModel.LexLearningItem> { it.nextDue == 0L }
    .thenBy { it.nextDue }

private const val FIELD_SEPARATOR = "\u0001"
private const val TEST_LOG_SEPARATOR = "\u0002"
private const val TEST_LOG_TOTAL_LIMIT = 200

/**
 * Holds the Application rather than an Activity, so it outlives configuration changes.
 */
class QuizViewModel(application: Application) : AndroidViewModel(application) {

    internal val prefs: SharedPreferences =
        application.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)

    private val db = AppDatabase.getInstance(application)
    internal val wordDao = db.wordDao()
    internal val reviewLogDao = AppDatabase.getInstance(application).reviewLogDao()
    private val fsrsDao = AppDatabase.getInstance(application).fsrsStateDao()
    internal val favDao = db.favoriteDao()
    internal val hiddenDao = db.hiddenWordDao()
    internal val grammarStatDao = db.grammarStatDao()
    internal val grammarAttemptDao = db.grammarAttemptDao()
    internal val formMarkDao = db.verbFormMarkDao()

    /** Строк на одной странице просмотра слов по части речи или уровню. */
    internal val BROWSE_PAGE = 50

    /** When the current question was shown, per section. */
    private val questionShownAt = HashMap<String, Long>()

    private fun markShown(section: String) { questionShownAt[section] = System.currentTimeMillis() }

    /** Maps a quiz type to the section name used in the review log. */
    internal fun logSection(section: String): String = when {
        // Both conjugation quiz types are logged under one section. Every "lex:"-prefixed type
        // collapses to "lex", and "ctrn" joins "ctr".
        section == "verb" || section == "adjective" -> "conj"
        section.startsWith("lex:") -> "lex"
        section == "ctr" || section == "ctrn" -> "ctr"
        section == "trp" -> "trp"
        else -> section
    }

    /** Records one review, with the FSRS shadow retrievability before it, in the review
     *  log. The given answer is cut to 200 characters. */
    internal suspend fun logReview(
        section: String, item: String, prompt: String,
        outcome: Int, answer: String, answerMs: Long,
        prevIntervalDays: Int, lastReviewedAt: Long, now: Long,
    ) {
        // Failures while logging are swallowed and never reach the caller.
        runCatching { withContext(Dispatchers.IO) {
            // Retrievability is computed before the insert so the row stores the value measured
            // right before this review. A failure here also skips the insert.
            val stability = FsrsShadow.observe(
                fsrsDao, section, item, prompt, outcome, prevIntervalDays, lastReviewedAt, now)
            // elapsedDays is now minus lastReviewedAt, in the timestamps' units. It is -1 when
            // lastReviewedAt is 0 or less, meaning no earlier review.
            reviewLogDao.insert(
                ReviewLogEntity(
                    at = now,
                    itemType = section,
                    itemKey = item,
                    detail = prompt,
                    outcome = outcome,
                    given = answer.take(200),
                    latencyMs = answerMs,
                    ivlBefore = prevIntervalDays,
                    sinceLastMs = if (lastReviewedAt > 0) now - lastReviewedAt else -1L,
                    source = "app",
                    fsrsR = stability,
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

    suspend fun translatorGloss(text: String, lang: String): List<GlossWord>? =
        withContext(Dispatchers.IO) {
            TranslatorGloss.build(getApplication<Application>(), wordDao, text, lang)
        }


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
    internal val lvlAll: Int get() = if (dictLevels.isEmpty()) 1 else 0

    // Уровни словаря без пустого значения.
    internal val lvlList: List<String> get() =
        dictLevels.filter { it.isNotEmpty() }
    // 1, если среди уровней словаря есть пустой (слова без уровня), иначе 0.
    internal val lvlEmpty: Int get() = if (dictLevels.contains("")) 1 else 0
    /**
     * Each property reads a Compose state, so composition that reads it recomposes when the setter
     * changes the value.
     */
    private var allVerbsState = mutableStateOf<List<VerbEntity>>(emptyList())
    var allVerbs: List<VerbEntity>
        get() = allVerbsState.value
        private set(value) { allVerbsState.value = value }
    
    private var allAdjectivesState = mutableStateOf<List<AdjectiveEntity>>(emptyList())
    var allAdjectives: List<AdjectiveEntity>
        get() = allAdjectivesState.value
        private set(value) { allAdjectivesState.value = value }

    private var nounResultsState = mutableStateOf<List<NounEntity>>(emptyList())
    var nounResults: List<NounEntity>
        get() = nounResultsState.value
        internal set(value) { nounResultsState.value = value }

    private var nounCountState = mutableStateOf<Int>(0)
    var nounCount: Int
        get() = nounCountState.value
        private set(value) { nounCountState.value = value }

    private var dictLevelCountState = mutableStateOf<Int>(0)
    var dictLevelCount: Int
        get() = dictLevelCountState.value
        internal set(value) { dictLevelCountState.value = value }

    // Стартовые выборки NounsScreen.
    private var startupNounsState = mutableStateOf<List<NounEntity>>(emptyList())
    var startupNouns: List<NounEntity>
        get() = startupNounsState.value
        private set(value) { startupNounsState.value = value }

    private var startupLeveledNounsState = mutableStateOf<List<NounEntity>>(emptyList())
    var startupLeveledNouns: List<NounEntity>
        get() = startupLeveledNounsState.value
        private set(value) { startupLeveledNounsState.value = value }

    /**
     * Fixed once per ViewModel instance, so anything seeded from it repeats for as long as the
     * instance lives.
     */
    val startupSeed: Long = System.currentTimeMillis()

    private var nounMatchCountState = mutableStateOf<Int>(0)
    var nounMatchCount: Int
        get() = nounMatchCountState.value
        internal set(value) { nounMatchCountState.value = value }

    private var searchQueryState = mutableStateOf("")
    var searchQuery: String
        get() = searchQueryState.value
        set(value) { searchQueryState.value = value }

    private var grammarQueryState = mutableStateOf("")
    var grammarQuery: String
        get() = grammarQueryState.value
        set(value) { grammarQueryState.value = value }

    private var grammarOpenSectionState = mutableStateOf<Int?>(null)
    var grammarOpenSection: Int?
        get() = grammarOpenSectionState.value
        set(value) { grammarOpenSectionState.value = value }

    private var grammarCourseState = mutableStateOf(GrammarCourse.GENKI)
    var grammarCourse: GrammarCourse
        get() = grammarCourseState.value
        set(value) { grammarCourseState.value = value }

    // null = перехода нет.
    private var grammarJumpTargetState = mutableStateOf<String?>(null)
    var grammarJumpTarget: String?
        get() = grammarJumpTargetState.value
        set(value) { grammarJumpTargetState.value = value }

    private var grammarReturnTabState = mutableStateOf<Int?>(null)
    var grammarReturnTab: Int?
        get() = grammarReturnTabState.value
        set(value) { grammarReturnTabState.value = value }

    // Идентификаторы изученных уроков грамматики.
    private var grammarStudiedState = mutableStateOf<Set<String>>(prefs.getStringSet("grammar_studied", null)?.toSet() ?: emptySet())
    var grammarStudied: Set<String>
        get() = grammarStudiedState.value
        private set(value) { grammarStudiedState.value = value }

    fun toggleGrammarStudied(id: String) {
        // Blank ids are ignored, and nothing is stored or pushed.
        if (id.isBlank()) return
        val next = if (id in grammarStudied) grammarStudied - id else grammarStudied + id
        grammarStudied = next
        // A fresh HashSet is stored, so the preference never shares an instance with the state
        // value.
        prefs.edit().putStringSet("grammar_studied", HashSet(next)).apply()
        // Pushed only after the local write. Values that arrive from sync go through
        // setGrammarStudiedFromSync, so they are not pushed back.
        syncPush()
    }

    // Применение значения, пришедшего из синхронизации: без повторного syncPush().
    internal fun setGrammarStudiedFromSync(ids: Set<String>) {
        grammarStudied = ids
        prefs.edit().putStringSet("grammar_studied", HashSet(ids)).apply()
    }

    private var quizSectionState = mutableStateOf(prefs.getInt("quiz_section", 0))
    var quizSection: Int
        get() = quizSectionState.value
        private set(value) { quizSectionState.value = value }
    
    // true для раздела 1, а также для раздела 4, когда текущий смешанный вопрос — тренировочный (1).
    val quizPracticeMode: Boolean get() = quizSection == 1 || (quizSection == 4 && mixedCurrent == 1)

    fun changeQuizSection(index: Int, prepareMixed: Boolean = true) {
        // Selecting the current section does nothing: there is no prefs write and no new mixed
        // question.
        if (index != quizSection) {
            quizSection = index
            prefs.edit().putInt("quiz_section", index).apply()
            // With prepareMixed = false, the switch to section 4 happens without preparing a
            // question.
            if (index == 4 && prepareMixed) ensureMixedQuestion()
        }
    }

    fun changeQuizPracticeMode(on: Boolean) {
        // Turning practice off always selects section 0, whatever section was active before.
        changeQuizSection(if (on) 1 else 0)
    }



    private var readerLevelState = mutableStateOf(prefs.getString("reader_level", "N5") ?: "N5")
    var readerLevel: String
        get() = readerLevelState.value
        private set(value) { readerLevelState.value = value }

    fun changeReaderLevel(level: String) {
        if (level == readerLevel) return
        readerLevel = level
        prefs.edit().putString("reader_level", level).apply()
    }

    // === Практика грамматики ===

    private var grammarPracticeCourseState = mutableStateOf(prefs.getString("grammar_practice_course", "N5") ?: "N5")
    var grammarPracticeCourse: String
        get() = grammarPracticeCourseState.value
        private set(value) { grammarPracticeCourseState.value = value }

    /** Текущее задание, ответ, загрузка и результат проверки. */
    private var grammarPracticeTaskState = mutableStateOf<GrammarTaskItem?>(null)
    var grammarPracticeTask: GrammarTaskItem?
        get() = grammarPracticeTaskState.value
        set(value) { grammarPracticeTaskState.value = value }
    private var grammarPracticeAnswerState = mutableStateOf("")
    var grammarPracticeAnswer: String
        get() = grammarPracticeAnswerState.value
        set(value) { grammarPracticeAnswerState.value = value }
    private var grammarPracticeLoadingState = mutableStateOf(false)
    var grammarPracticeLoading: Boolean
        get() = grammarPracticeLoadingState.value
        set(value) { grammarPracticeLoadingState.value = value }
    private var grammarPracticeResultState = mutableStateOf<AuthService.GradeResult?>(null)
    var grammarPracticeResult: AuthService.GradeResult?
        get() = grammarPracticeResultState.value
        set(value) { grammarPracticeResultState.value = value }
    /** Показаны ли образец ответа и подсказка. */
    private var grammarPracticeSampleRevealedState = mutableStateOf(false)
    var grammarPracticeSampleRevealed: Boolean
        get() = grammarPracticeSampleRevealedState.value
        set(value) { grammarPracticeSampleRevealedState.value = value }
    private var grammarPracticeHintRevealedState = mutableStateOf(false)
    var grammarPracticeHintRevealed: Boolean
        get() = grammarPracticeHintRevealedState.value
        set(value) { grammarPracticeHintRevealedState.value = value }

    /** Проверка ответа на сервере. grammarPracticeLoading защищает от двойного нажатия. */
    fun gradeGrammarPractice(task: GrammarTaskItem, answer: String, ru: Boolean) {
        // The flag is set synchronously before launching, so a second call made before the request
        // finishes returns here.
        if (grammarPracticeLoading) return
        grammarPracticeLoading = true
        // Cleared so an earlier verdict is not shown while the new request runs.
        grammarPracticeResult = null
        viewModelScope.launch {
            try {
                val result = AuthService.gradeGrammarAnswer(
                    accountToken, task.id, answer,
                    if (ru) "ru" else "en", task.promptRu, task.promptEn,
                    task.referenceJp, task.focusFor(ru),
                )
                grammarPracticeResult = result
                // Успешная проверка записывается как попытка.
                if (result is AuthService.GradeResult.Ok) {
                    recordGrammarAttempt(
                        task = task,
                        promptText = if (ru) task.promptRu else task.promptEn,
                        userAnswer = answer,
                        verdict = result.correct,
                        explanation = result.explanation,
                    )
                }
            } finally {
                // Runs after success and after an exception alike, so the guard is always
                // released.
                grammarPracticeLoading = false
            }
        }
    }

    fun changeGrammarPracticeCourse(course: String) {
        // The same course returns early, so the current task is kept.
        if (course == grammarPracticeCourse) return
        grammarPracticeCourse = course
        prefs.edit().putString("grammar_practice_course", course).apply()
        // If the new course has no tasks, a sync is started and the pick is repeated after it
        // succeeds.
        pickGrammarPracticeTask(autoSyncIfEmpty = true)
    }

    /** Выбор следующего задания, по возможности не из урока текущего. Если заданий нет и
     * autoSyncIfEmpty = true, запускается синхронизация и после её успеха выбор повторяется. */
    fun pickGrammarPracticeTask(autoSyncIfEmpty: Boolean = false, onlyScheduledDue: Boolean = false) {
        // Read before the reset so the next pick can avoid the lesson just shown. It is null when
        // no task was shown.
        val previous = grammarPracticeTask?.lessonId
        // Answer, result and both reveals are cleared before the new task arrives, so none of them
        // carry over to it.
        grammarPracticeAnswer = ""
        grammarPracticeLoading = false
        grammarPracticeResult = null
        grammarPracticeSampleRevealed = false
        grammarPracticeHintRevealed = false
        viewModelScope.launch {
            val next = selectGrammarTask(avoidLesson = previous, onlyScheduledDue = onlyScheduledDue)
            // Only an empty pick starts a sync, and only when autoSyncIfEmpty is set. A failed
            // sync leaves the task as picked here.
            if (next == null && autoSyncIfEmpty) {
                syncGrammarTasksNow { ok ->
                    if (ok) {
                        viewModelScope.launch {
                            grammarPracticeTask = selectGrammarTask(avoidLesson = previous, onlyScheduledDue = onlyScheduledDue)
                        }
                    }
                }
            }
            // Assigned even when a sync was started. A successful sync then picks again with the
            // same previous lesson and due filter, and that pick overwrites this value.
            grammarPracticeTask = next
        }
    }


    /** Пропуск задания: учитывается в статистике урока и записывается как пропущенная попытка,
     * после чего показывается образец ответа. */
    fun skipGrammarTask() {
        // Nothing is recorded when no task is shown.
        val task = grammarPracticeTask ?: return
        viewModelScope.launch {
            recordGrammarStat(task.lessonId, correct = false, skipped = true)
        }
        // A null verdict marks the attempt as ungraded. Whatever answer was typed so far is stored
        // as it is.
        recordGrammarAttempt(
            task = task,
            promptText = if (uiLang == AppLanguage.RU) task.promptRu else task.promptEn,
            userAnswer = grammarPracticeAnswer,
            verdict = null,
            explanation = "",
            skipped = true,
        )
        grammarPracticeSampleRevealed = true
    }

    // Кэш пула заданий по темам. Пул перечитывается из файла кэша только тогда,
    // когда метка файла изменилась по сравнению с сохранённой.
    private var grammarPoolCache: Map<String, List<GrammarTaskItem>>? = null
    private var grammarPoolStamp = 0L

    private suspend fun grammarTasksPool(): Map<String, List<GrammarTaskItem>> {
        val file = grammarTasksCacheFile()
        withContext(Dispatchers.IO) { seedBundledGrammarTasks(file) }
        // The stamp is read before loading, so if the file changes during the load, the stored
        // stamp is older and the next call reloads.
        val stamp = withContext(Dispatchers.IO) { grammarTasksPoolStamp(file) }
        val cached = grammarPoolCache
        // Both checks are needed: while the cache is null, a matching stamp alone (including the
        // initial 0) does not count as a hit.
        if (cached != null && stamp == grammarPoolStamp) return cached
        val fresh = withContext(Dispatchers.IO) { GrammarTasksStore.load(file) }
        grammarPoolCache = fresh
        grammarPoolStamp = stamp
        return fresh
    }

    // Метка файла пула: время изменения и размер; у отсутствующего файла — 0.
    private fun grammarTasksPoolStamp(file: File): Long =
        if (file.exists()) file.lastModified() * 31 + file.length() else 0L

    // Темы для грамматики — выученные (grammarStudied), у которых в пуле есть
    // хотя бы одно задание выбранной колоды grammarPracticeCourse.
    private suspend fun grammarCandidateLessons(): List<String> {
        val studied = grammarStudied
        if (studied.isEmpty()) return emptyList()
        val course = grammarPracticeCourse
        val pool = grammarTasksPool()
        val inCourse = studied.filter { lessonId ->
            pool[lessonId]?.any { it.course == course } == true
        }
        return inCourse
    }

    // avoidLesson — тема, из которой не следует брать задание подряд. Если других
    // подходящих тем нет, берётся из той же.
    // onlyScheduledDue — предпочитать темы, у которых подошёл срок повторения
    // (0 < dueDate <= сейчас); если таких нет, выбор идёт как обычно.
    internal suspend fun selectGrammarTask(
        avoidLesson: String?,
        onlyScheduledDue: Boolean = false
    ): GrammarTaskItem? {
        val course = grammarPracticeCourse
        val pool = grammarTasksPool()
        val candidates = grammarCandidateLessons()
        if (candidates.isEmpty()) return null

        val now = System.currentTimeMillis()
        val stats = withContext(Dispatchers.IO) { grammarStatDao.getForLessons(candidates) }
        val statByLesson = stats.associateBy { it.lessonId }
        // Темы без статистики, без расписания (dueDate == 0) или с уже
        // подошедшим сроком — то есть все, кроме отложенных на будущее.
        val dueOrUnscheduled = candidates.filter { lessonId ->
            val stat = statByLesson[lessonId]
            stat == null || stat.dueDate == 0L || stat.dueDate <= now
        }
        // Только темы в расписании, чей срок уже подошёл.
        val overdue = candidates.filter { lessonId ->
            val stat = statByLesson[lessonId]
            // Unlike dueOrUnscheduled, this excludes lessons with no stat and lessons with dueDate
            // 0.
            stat != null && stat.dueDate > 0L && stat.dueDate <= now
        }

        // Если подходящий набор пуст, остаются все кандидаты.
        val baseBucket = when {
            // When no lesson is overdue, onlyScheduledDue falls through to the ordinary choice
            // instead of returning null.
            onlyScheduledDue && overdue.isNotEmpty() -> overdue
            dueOrUnscheduled.isNotEmpty() -> dueOrUnscheduled
            else -> candidates
        }

        // avoidLesson — чтобы не повторялась тема подряд, если кандидатов больше
        // одного.
        val lessonPool = when {
            baseBucket.size > 1 && avoidLesson != null ->
                baseBucket.filter { it != avoidLesson }.ifEmpty { baseBucket }
            else -> baseBucket
        }
        // random() throws on an empty list. Here the list is never empty, because candidates is
        // non-empty and every branch above keeps at least one lesson.
        val chosenLesson = lessonPool.random()

        val items = pool[chosenLesson]?.filter { it.course == course } ?: return null
        // Returns null when the chosen lesson has no item for the course.
        return items.randomOrNull()
    }

    /**
     * Backed by Compose state, so readers of grammarAttempts recompose when the list is replaced.
     */
    private val grammarAttemptsState = mutableStateOf<List<GrammarAttemptEntity>>(emptyList())
    var grammarAttempts: List<GrammarAttemptEntity>
        get() = grammarAttemptsState.value
        private set(value) { grammarAttemptsState.value = value }

    private val grammarScoreState = mutableStateOf(prefs.getInt("grammar_score", 0))
    var grammarScore: Int
        get() = grammarScoreState.value
        internal set(value) { grammarScoreState.value = value }

    private val grammarAnsweredState = mutableStateOf(prefs.getInt("grammar_answered", 0))
    var grammarAnswered: Int
        get() = grammarAnsweredState.value
        internal set(value) { grammarAnsweredState.value = value }

    // Сброс грамматического счёта.
    fun resetGrammarScore() {
        resetCounters(listOf("gram"))
    }

    // ---- Лог заданий грамматики ----

    fun loadGrammarAttempts() {
        viewModelScope.launch {
            grammarAttempts = withContext(Dispatchers.IO) { loadGrammarAttemptList() }
        }
    }

    // Запись попытки в лог заданий грамматики.
    fun recordGrammarAttempt(
        task: GrammarTaskItem,
        promptText: String,
        userAnswer: String,
        verdict: Boolean?,
        explanation: String,
        skipped: Boolean = false
    ) {
        viewModelScope.launch {
            saveGrammarAttempt(task, promptText, userAnswer, skipped, verdict, explanation)
        }
    }

    fun clearGrammarLog() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { grammarAttemptDao.clearAll() }
            // The in-memory list is cleared only after the store has been cleared on IO.
            grammarAttempts = emptyList()
            clearTestLog(1)
        }
    }

    /**
     * Searches only the loaded list, so it returns null until loadGrammarAttempts has finished.
     */
    fun grammarAttemptById(id: Long): GrammarAttemptEntity? =
        grammarAttempts.firstOrNull { it.id == id }

    var selectedVerbForCard by mutableStateOf<VerbConjugation?>(null)
    var selectedAdjectiveForCard by mutableStateOf<AdjectiveConjugation?>(null)
    var selectedNounForCard by mutableStateOf<NounEntity?>(null)

    private val favoritesState = mutableStateOf<List<FavoriteEntity>>(emptyList())
    var favorites: List<FavoriteEntity>
        get() = favoritesState.value
        private set(value) { favoritesState.value = value }
    internal fun favKey(type: String, key: String) = "$type|$key"
    /**
     * An item with status "learned" stays in favoriteKeys but isn't reported as a favorite.
     */
    fun isFavorite(type: String, key: String) =
        favoriteKeys.contains(favKey(type, key)) && favoriteStatusOf(type, key) != "learned"
    /** Status of a saved item, or null if it isn't saved. */
    fun favoriteStatusOf(type: String, key: String): String? =
        favorites.find { it.itemType == type && it.itemKey == key }?.status

    /** Current JLPT level of a word, looked up from the word tables.
     *  Null if the word isn't there. */
    internal suspend fun currentJlptLevelOf(type: String, key: String): String? = when (type) {
        "verb"      -> wordDao.byWordAndType(key, "verb")?.level
        "adjective" -> wordDao.byWordAndType(key, "adj")?.level
        "kanji"     -> wordDao.byWordAndType(key, "kanji")?.level
        else        -> wordDao.nounByWord(key)?.level
    }

    fun verbFavorite(e: VerbEntity) = FavoriteEntity(
        "verb", e.infinitive, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )
    fun adjFavorite(e: AdjectiveEntity) = FavoriteEntity(
        "adjective", e.kanji, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )
    fun nounFavorite(e: NounEntity) = FavoriteEntity(
        "noun", e.kanji, e.reading, e.translationRu, e.translationEn, e.jlptLevel
    )

    // SRS for grammar lessons: accuracy (times shown + correct) +
    // spaced repetition (SM-2 ease/interval + nextDue), persisted per lesson id.
    internal suspend fun recordGrammarStat(lessonId: String, correct: Boolean, skipped: Boolean = false) {
        val now = System.currentTimeMillis()
        val cur = withContext(Dispatchers.IO) { grammarStatDao.get(lessonId) }
            ?: GrammarStatEntity(lessonId)
        // The log records the outcome as -1 for skipped, 1 for correct and 0 for wrong, along with
        // the interval and last-seen time from before this update.
        logReview("grammar", lessonId, "", if (skipped) -1 else if (correct) 1 else 0, "", -1L, cur.intervalDays, cur.lastSeen, now)
        var ef = cur.easeFactor; var reps = cur.repetitions; var interval = cur.intervalDays
        // Same learning ladder as word cards; a skipped attempt is not
        // counted as shown.
        val lapsesAfter = if (correct) 0 else cur.lapses + 1
        val confirmedLapse = !correct && (skipped || lapsesAfter > 0)
        if (correct) {
            reps += 1
            // Repetitions 1 and 2 take LEARNING_STEPS[0] and [1]. The answer that first reaches 3
            // gets 7 days, and later ones multiply: 7 days at ease 2.5 gives 17.5, rounded to 18.
            interval = if (reps < 3) {
                WordStatEntity.LEARNING_STEPS[
                    (reps - 1).coerceIn(0, WordStatEntity.LEARNING_STEPS.lastIndex)
                ]
            } else if (cur.repetitions < 3) {
                7
            } else {
                Math.round(interval * ef).toInt().coerceAtLeast(1)
            }
            // Ease rises by 0.1 up to 2.8 and falls by 0.2 down to 1.3.
            ef = (ef + 0.1).coerceAtMost(2.8)
        } else {
            if (confirmedLapse) {
                // A lapse costs one repetition but never goes below 0, and the interval restarts
                // at 1 day.
                reps = (reps - 1).coerceAtLeast(0)
            }
            interval = 1
            ef = (ef - 0.2).coerceAtLeast(1.3)
        }
        val updated = cur.copy(
            timesShown = cur.timesShown + if (skipped) 0 else 1,
            timesCorrect = cur.timesCorrect + if (correct) 1 else 0,
            easeFactor = ef, intervalDays = interval, repetitions = reps,
            dueDate = now + interval.toLong() * 86_400_000L,
            lastSeen = now, lapses = lapsesAfter
        )
        withContext(Dispatchers.IO) { grammarStatDao.upsert(updated) }
        if (confirmedLapse) {
            srsNotice = grammarPenaltyNotice(reps)
        }
        // Due counts are refreshed only after the upsert, so they see the new nextDue.
        refreshDueCounts()
        syncPushSrsSoon()
    }

    private fun grammarPenaltyNotice(reps: Int): String {
        val grammar = if (uiLang == AppLanguage.RU) "грамматика" else "grammar"
        val streak = if (uiLang == AppLanguage.RU) "серия" else "streak"
        return "−1 · $grammar · $streak ($reps)"
    }

    // ── Избранное ────────────────────────────────────────────────────────────

    // Ключи избранного (см. favKey) для быстрой проверки «в избранном ли»
    val favoriteKeys: SnapshotStateList<String> = mutableStateListOf()

    private var favoritesRestoreChecked = false

    fun loadFavorites() {
        viewModelScope.launch {
            var list = withContext(Dispatchers.IO) { favDao.getAll() }
            // Пустая база и восстановление ещё не пробовали — поднимаем избранное из резервной копии
            if (list.isEmpty() && !favoritesRestoreChecked) {
                val restored = withContext(Dispatchers.IO) { loadRestoredFavorites() }
                if (restored.isNotEmpty()) {
                    withContext(Dispatchers.IO) { saveFavorites(restored) }
                    list = withContext(Dispatchers.IO) { favDao.getAll() }
                }
            }
            // Set even when the restore found nothing, so the backup is tried at most once per
            // ViewModel and a list the user later empties is not refilled from it.
            favoritesRestoreChecked = true
            list = withContext(Dispatchers.IO) { list.sortedByDescending { it.addedAt } }
            favorites = list
            favoriteKeys.clear()
            favoriteKeys.addAll(list.map { favKey(it.itemType, it.itemKey) })
            // Rewritten after every load so the backup follows the database contents.
            withContext(Dispatchers.IO) { saveBackup(list) }
        }
    }

    /** Избранное в виде JSON для резервной копии. */
    suspend fun favoritesJson(): String = withContext(Dispatchers.IO) {
        FavoritesBackup.toJson(favDao.getAll())
    }

    // Фильтр по статусу: null — все, "learned" — выученные, иначе — точный статус
    var favStatusFilter by mutableStateOf(prefs.getString("fav_status_filter", FAV_FILTER_ALL).takeIf { it != FAV_FILTER_ALL })
        private set

    fun applyFavStatusFilter(status: String?) {
        favStatusFilter = status
        // null is stored as "all".
        prefs.edit().putString("fav_status_filter", status ?: "all").apply()
    }

    var favSearchQuery by mutableStateOf("")

    val favoritesVisible: List<FavoriteEntity>
        get() {
            val filter = favStatusFilter ?: return favorites
            return favorites.filter { inFavList(it, filter) }
        }

    /**
     * "learned" matches the sticky learned flag, not the current status, so an item moved on from
     * "learned" still counts here.
     */
    fun inFavList(f: FavoriteEntity, s: String): Boolean =
        if (s == "learned") f.learned else f.status == s

    fun favStatusCount(status: String): Int = favorites.count { inFavList(it, status) }

    fun setFavoriteStatus(type: String, key: String, status: String) {
        val toLearned = status == "learned"
        // Updated in memory first so the UI reacts at once; loadFavorites below then reloads the
        // list from the database.
        favorites = favorites.map {
            if (it.itemType == type && it.itemKey == key)
                // The learned flag is sticky: once set it stays true when the status later changes
                // to something else.
                it.copy(status = status, learned = it.learned || toLearned)
            else it
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                favDao.updateStatus(type, key, status)
                if (toLearned) favDao.updateLearned(type, key, true)
            }
            loadFavorites()
            syncPush()
            runCatching { WidgetWordRepo.refreshAll(getApplication<Application>()) }
        }
    }

    // ── Аккаунт ──────────────────────────────────────────────────────────────
    var accountToken by mutableStateOf(prefs.getString("account_token", "") ?: "")
        private set
    var accountEmail by mutableStateOf(prefs.getString("account_email", "") ?: "")
        private set
    var accountName by mutableStateOf(prefs.getString("account_name", "") ?: "")
        private set
    var accountPhoto by mutableStateOf(prefs.getString("account_photo", "") ?: "")
        private set

    // Аватар: "photo" — фото аккаунта, "letter" — первая буква
    var avatarSource by mutableStateOf(prefs.getString("avatar_source", "photo") ?: "photo")
        private set

    fun toggleAvatarSource() {
        avatarSource = if (avatarSource == "photo") "letter" else "photo"
        prefs.edit().putString("avatar_source", avatarSource).apply()
    }

    // ── Цветовые схемы ───────────────────────────────────────────────────────
    val colorSchemes: SnapshotStateList<PaletteScheme> = mutableStateListOf()

    var activeScheme by mutableStateOf(0)
        private set

    private fun loadSchemes() {
        val saved = prefs.getString("color_schemes", null)
            ?.split('\n')
            ?.mapNotNull { paletteSchemeFrom(it) }
        colorSchemes.clear()
        // Lines that fail to parse are dropped. If none parse, the defaults are used.
        colorSchemes.addAll(if (saved.isNullOrEmpty()) defaultSchemes() else saved)
        // Встроенная схема «Нежная» больше не поставляется — убираем её из сохранённых
        val removed = colorSchemes.removeAll { it.builtin && it.name == "Нежная" }
        // Refills defaults if the removal emptied the list. This keeps lastIndex at 0 or more,
        // which the coerceIn below needs, since an empty range would throw.
        if (colorSchemes.isEmpty()) colorSchemes.addAll(defaultSchemes())
        // Добавляем встроенные схемы, которых ещё нет в сохранённом списке
        var added = false
        for (scheme in defaultSchemes()) {
            if (colorSchemes.none { it.builtin && it.name == scheme.name }) {
                colorSchemes.add(scheme)
                added = true
            }
        }
        // Clamped because the saved index can point past schemes that were dropped or failed to
        // parse.
        activeScheme = prefs.getInt("color_scheme_active", DEFAULT_SCHEME_INDEX)
            .coerceIn(0, colorSchemes.lastIndex)
        // Written back only when the stored list actually changed.
        if (removed || added) persistSchemes()
    }

    private fun persistSchemes() {
        prefs.edit()
            .putString("color_schemes", colorSchemes.joinToString("\n") { encode(it) })
            .putInt("color_scheme_active", activeScheme)
            .apply()
    }

    fun resolveMenuStyle(dark: Boolean): MenuStyle {
        val scheme = colorSchemes.getOrNull(activeScheme)
            ?: return if (dark) WA_DARK else WA_LIGHT
        return if (dark) scheme.dark else scheme.light
    }

    // ---- Colour schemes ----

    fun selectScheme(index: Int) {
        activeScheme = index.coerceIn(0, colorSchemes.lastIndex)
        persistSchemes()
    }

    fun duplicateActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // The copy is not built-in, so it can be renamed and deleted.
        colorSchemes.add(cur.copy(name = "${cur.name} ✎", builtin = false))
        activeScheme = colorSchemes.lastIndex
        persistSchemes()
    }

    fun renameActiveScheme(name: String) {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        if (cur.builtin) return
        // A blank name keeps the current one.
        colorSchemes[activeScheme] = cur.copy(name = name.ifBlank { cur.name })
        persistSchemes()
    }

    fun deleteActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // At least one scheme always remains, and built-in schemes are never removed.
        if (cur.builtin || colorSchemes.size <= 1) return
        colorSchemes.removeAt(activeScheme)
        // Deleting the last entry would leave the index one past the end; clamping moves it to the
        // new last scheme.
        activeScheme = activeScheme.coerceIn(0, colorSchemes.lastIndex)
        persistSchemes()
    }

    /** Reset the active scheme back to its palette's stock colours. */
    fun resetActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // Matched by name, so a renamed or duplicated scheme ("✎" suffix) finds no stock entry and
        // is left as it is. Built-in schemes cannot be renamed, so they always match.
        val fresh = defaultSchemes().firstOrNull { it.name == cur.name } ?: return
        colorSchemes[activeScheme] = fresh
        persistSchemes()
    }

    /** Set one element colour for the dark or light mode of the active scheme. */
    fun setSchemeColor(dark: Boolean, element: SchemeElement, color: Color) {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        colorSchemes[activeScheme] = if (dark)
            cur.copy(dark = cur.dark.set(element, color))
        else
            cur.copy(light = cur.light.set(element, color))
        persistSchemes()
    }

    /** The active scheme serialised to indented JSON, or null if there is none. */
    fun activeSchemeJson(): String? =
        colorSchemes.getOrNull(activeScheme)?.toJson()?.toString(2)

    /** Import a scheme from JSON; it is appended and selected. */
    fun importSchemeJson(text: String): Boolean {
        // Unparseable JSON returns false and leaves the list and selection unchanged.
        val scheme = paletteSchemeFromJson(text) ?: return false
        colorSchemes.add(scheme)
        activeScheme = colorSchemes.lastIndex
        persistSchemes()
        return true
    }

    // Sync version, stored in prefs.
    internal var syncVersion: Int
        get() = prefs.getInt("sync_version", 0)
        set(v) { prefs.edit().putInt("sync_version", v).apply() }

    /** Quiz counters of the account's other devices, per section as Pair(score, total). */
    var quizCountersOthers: QuizCounters by mutableStateOf(QuizCounters.fromText(prefs.getString("quiz_counters_others", null)))
        private set

    private fun countersResetSeen(sec: String): Long = prefs.getLong("quiz_counters_reset_$sec", 0L)

    private fun saveCountersState(resets: Map<String, Long> = emptyMap()) {
        val e = prefs.edit().putString("quiz_counters_others", quizCountersOthers.toJson().toString())
        for ((s, t) in resets) e.putLong("quiz_counters_reset_$s", t)
        e.apply()
    }

    private fun myQuizCounters(): QuizCountersPush {
        val own = QuizCounters.of(
            "quiz" to (score to totalQuestions),
            "lex" to (lexScore to lexTotal),
            "ctr" to (counterScore to counterTotal),
            "gram" to (grammarScore to grammarAnswered),
            "trp" to (trScore to trTotal),
        )
        // Send along the reset times this device has already seen, per section.
        val reseen = QuizCounters.SECTIONS.associateWith { countersResetSeen(it) }
            .filterValues { it > 0L }
        return QuizCountersPush(StatsReporter.deviceId(getApplication()), own, reseen, baseVersion = syncVersion)
    }

    internal fun applyQuizCounters(snap: QuizCountersSnapshot) {
        // Zero any section that was reset after the last reset this device saw.
        val guards = HashMap<String, Long>()
        for (s in QuizCounters.SECTIONS) {
            val rst = snap.resetAt(s)
            if (rst > countersResetSeen(s)) { zeroLocalSection(s); guards[s] = rst }
        }
        // Counters of this device's own id are left out, so its own numbers are not counted twice.
        quizCountersOthers = snap.others(StatsReporter.deviceId(getApplication()))
        // The other devices' counters and the reset times are written in one edit, so they are
        // applied together.
        saveCountersState(guards)
    }

    /** Zero one counter section — prefs + live state. */
    private fun zeroLocalSection(sec: String) {
        // An unknown section name changes nothing.
        when (sec) {
            "quiz" -> { score = 0; totalQuestions = 0; saveScore() }
            "lex" -> {
                lexScore = 0; lexTotal = 0
                prefs.edit().putInt("lex_score", 0).putInt("lex_total", 0).apply()
            }
            "ctr" -> {
                counterScore = 0; counterTotal = 0
                prefs.edit().putInt("ctr_score", 0).putInt("ctr_total", 0).apply()
            }
            "gram" -> {
                grammarScore = 0; grammarAnswered = 0
                prefs.edit().putInt("grammar_score", 0).putInt("grammar_answered", 0).apply()
            }
            "trp" -> {
                trScore = 0; trTotal = 0
                prefs.edit().putInt("trp_score", 0).putInt("trp_total", 0).apply()
            }
        }
    }

    /** Zero the given sections locally and for the other devices, record the
     *  reset time per section and push. */
    private fun resetCounters(sections: List<String>) {
        val now = System.currentTimeMillis()
        for (s in sections) zeroLocalSection(s)
        // Sections being reset are dropped from the other devices' totals too, not only zeroed
        // locally.
        quizCountersOthers = QuizCounters(quizCountersOthers.bySection.filterKeys { it !in sections })
        // The reset time becomes this device's "seen" value, so a later snapshot carrying the same
        // time (not greater) does not zero the section again.
        saveCountersState(sections.associateWith { now })
        syncPush()
    }

    val isSignedIn: Boolean
        get() = accountToken.isNotEmpty()

    internal fun saveAccount(token: String, email: String, sub: String, name: String, photo: String) {
        accountToken = token
        accountEmail = email
        accountName = name
        accountPhoto = photo
        prefs.edit()
            .putString("account_token", token)
            .putString("account_email", email)
            .putString("account_name", name)
            .putString("account_photo", photo)
            .putString("account_sub", sub)
            .apply()
    }

    fun signIn(
        idToken: String,
        name: String,
        photoUrl: String,
        onResult: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Exchange the ID token for a session, save the account and merge what the
                // server holds.
                SignInWork(name, photoUrl, idToken, this@QuizViewModel, onResult)()
            } catch (_: Exception) {
                onResult(false)
            }
        }
    }

    fun signOut() {
        accountToken = ""
        accountEmail = ""
        accountName = ""
        accountPhoto = ""
        prefs.edit()
            .remove("account_token")
            .remove("account_email")
            .remove("account_name")
            .remove("account_photo")
            .remove("account_sub")
            .remove("sync_version")
            .remove("grammar_studied_seeded")
            .apply()
        // Only the other devices' counters are cleared; this device's own scores stay.
        quizCountersOthers = QuizCounters.EMPTY
        prefs.edit().remove("quiz_counters_others").apply()
    }

    /** Merge incoming grammar rows: an incoming row replaces the local one
     *  unless the local one was seen later. */
    internal suspend fun mergeIncomingGrammarStats(incoming: List<GrammarStatEntity>) {
        for (remote in incoming) {
            val local = grammarStatDao.get(remote.lessonId)
            // Ties go to the incoming row (>=), so equal lastSeen values take the remote copy.
            if (local == null || remote.lastSeen >= local.lastSeen) {
                grammarStatDao.upsert(remote)
            }
        }
    }

    /** Merge incoming stat rows into the local database: an incoming row
     *  replaces the local one unless the local one was seen later. */
    internal suspend fun mergeIncomingStats(incoming: List<WordStatEntity>) {
        for (remote in incoming) {
            val local = statDao.get(remote.itemType, remote.itemKey)
            // As with grammar rows, a tie on lastSeen lets the incoming row win.
            if (local == null || remote.lastSeen >= local.lastSeen) {
                statDao.upsert(remote)
            }
        }
        // Fold any duplicate lex stats the merge brought in.
        moveLexDupStats()
    }

    internal suspend fun mergeIncomingHidden(serverHidden: List<HiddenWordEntity>) {
        for (entry in serverHidden) {
            // An incoming row is written only if no local row has its type and key; local rows are
            // never changed or removed here.
            if (hiddenDao.get(entry.itemType, entry.itemKey) == null) {
                hiddenDao.upsert(entry)
            }
        }
    }

    private suspend fun mergeIncomingFavorites(serverFavs: List<FavoriteEntity>) {
        // Taken before the deletions below, so later lookups still see removed rows.
        val localMap = favDao.getAll().associateBy { it.itemType to it.itemKey }
        // Drop local favorites that the server no longer has, unless local changes still wait
        // for their push (those the server lacks are new here, not removed elsewhere)
        val serverKeySet = serverFavs.map { it.itemType to it.itemKey }.toSet()
        val pushPending = prefs.getBoolean("srs_push_pending", false)
        for ((key, _) in localMap) {
            if (key !in serverKeySet && !pushPending) {
                favDao.delete(key.first, key.second)
            }
        }
        for (fav in serverFavs) {
            val lk = fav.itemType to fav.itemKey
            val local = localMap[lk]
            // An empty server status never erases a non-empty local status; any other server
            // status wins.
            val finalFav = if (fav.status.isEmpty() && local != null && local.status.isNotEmpty())
                fav.copy(status = local.status)
            else fav

            // If already learned locally, keep it learned so we don't overwrite our own achievement
            val finalFav2 = if (local?.learned == true && !finalFav.learned) finalFav.copy(learned = true) else finalFav
            favDao.upsert(finalFav2)
        }
    }


    internal suspend fun doPush(): Int? {
        val (favorites, stats, hidden) = withContext(Dispatchers.IO) {
            Triple(favDao.getAll(), statDao.getAll(), hiddenDao.getAll())
        }
        val grammarStats = withContext(Dispatchers.IO) { grammarStatDao.getAll() }
        // The version is saved and the pending flag cleared only when the push returns non-null; a
        // null result leaves the flag set.
        return runCatching { AuthService.pushFavorites(accountToken, favorites, grammarStudied.toList(), stats, hidden, grammarStats, myQuizCounters()) }
            .getOrNull()?.also { syncVersion = it; prefs.edit().putBoolean("srs_push_pending", false).apply() }
    }

    // ── Preferences ───────────────────────────────────────────────────────

    private var srsPushJob: Job? = null           // 20 s debounced SRS push

    // ── Sync helpers ──────────────────────────────────────────────────────
    private suspend fun doPull(force: Boolean = false) {
        // A null response leaves local data untouched.
        val data = runCatching { AuthService.pullFavorites(accountToken) }.getOrNull() ?: return
        val seeded = prefs.getBoolean("grammar_studied_seeded", false)
        if (!seeded) {
            // First pull ever on this device: merge cloud progress into local (union)
            prefs.edit().putBoolean("grammar_studied_seeded", true).apply()
            // The first pull on a device unions the cloud set with local progress, so nothing
            // studied offline is lost.
            val merged = grammarStudied + data.grammarStudied.toSet()
            setGrammarStudiedFromSync(merged)
            // Other categories: merge on the IO dispatcher (same as subsequent pulls)
            withContext(Dispatchers.IO) {
                mergeIncomingFavorites(data.favorites)
                mergeIncomingStats(data.wordStats)
                mergeIncomingHidden(data.hiddenWords)
                mergeIncomingGrammarStats(data.grammarStats)
            }
            applyQuizCounters(data.quizCounters)
            loadFavorites()
            // Uploads the merged result so the server also holds the union.
            doPush() // then push local data
        } else {
            // Subsequent pulls
            if (!force && data.version == syncVersion) return // nothing changed
            // Merge server data into local
            withContext(Dispatchers.IO) {
                mergeIncomingFavorites(data.favorites)
                mergeIncomingStats(data.wordStats)
                mergeIncomingHidden(data.hiddenWords)
                mergeIncomingGrammarStats(data.grammarStats)
            }
            // Later pulls replace the local set with the server's, so removals made on other
            // devices take effect; while a push is pending, the local marks are kept beside them.
            setGrammarStudiedFromSync(if (prefs.getBoolean("srs_push_pending", false))
                grammarStudied + data.grammarStudied else data.grammarStudied.toSet())
            applyQuizCounters(data.quizCounters)
            syncVersion = data.version
            loadFavorites()
            refreshDueCounts()
        }
    }

    private fun syncPush() {
        if (!isSignedIn) return
        // Marked before the push, so a push that fails leaves it pending.
        prefs.edit().putBoolean("srs_push_pending", true).apply()
        viewModelScope.launch { doPush() }
    }

    /** Schedules a push 20 s from now.
     *  Resets the timer on each call so rapid corrections are batched together.
     *  Sets `srs_push_pending` in SharedPreferences before scheduling. */
    internal fun syncPushSrsSoon() {
        if (!isSignedIn) return
        // This is recorded before the wait, so it stays set even if the job is cancelled.
        prefs.edit().putBoolean("srs_push_pending", true).apply()
        // Cancelling restarts the 20 s wait. For example, changes at 0 s and 15 s give a single
        // push at 35 s.
        srsPushJob?.cancel()
        srsPushJob = viewModelScope.launch {
            delay(20_000) // wait 20 s from last SRS change before pushing
            doPush()
        }
    }

    private fun syncPull() {
        if (!isSignedIn) return
        viewModelScope.launch { doPull() }
    }

    /** Pull latest data from server, then push local data. onResult(true) on success. */
    fun syncNow(onResult: (Boolean) -> Unit) {
        if (!isSignedIn) { onResult(false); return }
        viewModelScope.launch {
            doPull(force = true)
            // Success depends only on the push; a pull that got no data still reports true.
            val version = doPush()
            onResult(version != null)
        }
    }

    // ── Import ────────────────────────────────────────────────────────────

    fun importFavorites(text: String, onDone: (Int) -> Unit) {
        viewModelScope.launch {
            val count = withContext(kotlinx.coroutines.Dispatchers.IO) { ImportFavoritesFromJson(text, this@QuizViewModel).invoke(this) }
            loadFavorites()
            syncPush()
            onDone(count)
        }
    }

    // ── Избранное ─────────────────────────────────────────────────────────────

    // Ключи скрытых из вопросов слов в виде "type|key"
    val hiddenKeys = mutableStateListOf<String>()
    private var hiddenWordsState = mutableStateOf<List<HiddenWordEntity>>(emptyList())
    private fun hiddenKey(type: String, key: String) = "$type|$key"
    fun isHidden(type: String, key: String) = hiddenKeys.contains(hiddenKey(type, key))

    fun toggleFavorite(fav: FavoriteEntity) {
        // Статус "learned" снимается; запись с флагом learned получает статус "learned";
        // иначе пункт добавляется в избранное или убирается из него.
        val existing = favorites.firstOrNull { it.itemType == fav.itemType && it.itemKey == fav.itemKey }
        // A "learned" entry is only un-learned here; its favorite key and stored row are left as
        // they are.
        if (existing?.status == "learned") {
            setFavoriteStatus(fav.itemType, fav.itemKey, "")
            return
        }
        // An entry flagged learned but without the "learned" status gets that status instead of
        // being removed.
        if (existing?.learned == true) {
            setFavoriteStatus(fav.itemType, fav.itemKey, "learned")
            return
        }
        val key = favKey(fav.itemType, fav.itemKey)
        // Captured before the local list flips, so the store call gets the state the user toggled
        // from.
        val isFav = favoriteKeys.contains(key)
        // Optimistic: the UI sees the change before the IO write finishes.
        if (isFav) favoriteKeys.remove(key) else favoriteKeys.add(key)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                toggleFavoriteStore(isFav, fav)
            }
            // Reload after the write, then push, so sync sends the stored state.
            loadFavorites()
            syncPush()
            // Widget refresh failures are swallowed so they cannot break the toggle.
            runCatching { WidgetWordRepo.refreshAll(getApplication<Application>()) }
        }
    }

    fun addWordToFavoritesByText(word: String, onDone: (Boolean) -> Unit) {
        val q = word.trim()
        // Whitespace-only input reports false at once, without starting a coroutine.
        if (q.isEmpty()) { onDone(false); return }
        viewModelScope.launch {
            com.example.verbtrainer.addWordToFavoritesByText(this@QuizViewModel, q, onDone)
        }
    }

    /** Меняет заметку пункта сразу в памяти, затем сохраняет её. */
    fun setFavoriteNote(type: String, key: String, note: String) {
        // No reload afterwards; this in-memory copy is what the UI shows.
        favorites = favorites.map {
            if (it.itemType == type && it.itemKey == key) it.copy(note = note) else it
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                SetFavoriteNote(this@QuizViewModel, type, key, note).run()
            }
            syncPush()
        }
    }

    /** Редактирование слова, чтения, перевода и заметки пункта избранного. */
    fun updateFavorite(oldType: String, oldKey: String, newKey: String, reading: String, translation: String, note: String) {
        val nk = newKey.trim()
        // Only the key is trimmed; reading, translation and note are stored as given.
        if (nk.isBlank()) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateFavoriteStore(oldType, oldKey, nk, reading, translation, note)
            }
            loadFavorites()
            syncPush()
        }
    }

    fun addCustomFavorite(word: String, reading: String, translation: String) {
        if (word.isBlank()) return
        val w = word.trim()
        val entity = FavoriteEntity(
            itemType = "custom",
            itemKey = w,
            reading = reading.trim(),
            translationRu = translation.trim(),
            translationEn = translation.trim(),
            note = "",
            addedAt = System.currentTimeMillis()
        )
        val key = favKey("custom", w)
        // Checked first so repeated adds leave a single key.
        if (!favoriteKeys.contains(key)) favoriteKeys.add(key)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                addCustomFavoriteUpsert(this@QuizViewModel, entity)
            }
            loadFavorites()
            syncPush()
        }
    }

    fun removeFavorite(type: String, key: String) {
        favoriteKeys.remove(favKey(type, key))
        viewModelScope.launch {
            withContext(Dispatchers.IO) { removeFavoriteEntry(type, key) }
            loadFavorites()
            syncPush()
        }
    }

    /** Открыть карточку пункта избранного по его типу; прочие типы ищутся среди прилагательных. */
    fun openFavorite(fav: FavoriteEntity) {
        when (fav.itemType) {
            "verb" -> allVerbs.find { it.infinitive == fav.itemKey }?.let { openVerbCard(it) }
            "kanji" -> openKanjiCard(fav.itemKey)
            "noun" -> viewModelScope.launch {
                val n = withContext(Dispatchers.IO) { nounForKey(fav.itemKey) }
                // A noun missing from storage opens nothing.
                if (n != null) openNounCard(n)
            }
            else -> allAdjectives.find { it.kanji == fav.itemKey }?.let { openAdjectiveCard(it) }
        }
    }

    /** Переключить избранное для глагола или прилагательного текущего вопроса. */
    fun toggleFavoriteCurrent() {
        when (currentQuizKind) {
            // Does nothing when there is no current entity.
            QuizKind.VERB -> currentConjugation?.entity?.let { toggleFavorite(verbFavorite(it)) }
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.let { toggleFavorite(adjFavorite(it)) }
        }
    }

    /**
     * Backed by Compose state so readers recompose; only this class assigns it.
     */
    var hiddenWords: List<HiddenWordEntity>
        get() = hiddenWordsState.value
        private set(v) { hiddenWordsState.value = v }

    private var lapseStep = 0 // счётчик «шагов» для сессионного «лапсуса»

    // Скрытые слова.
    fun loadHidden() {
        viewModelScope.launch {
            val list = withContext(kotlinx.coroutines.Dispatchers.IO) { loadHiddenList() }
            hiddenWords = list; hiddenKeys.clear(); hiddenKeys.addAll(list.map { hiddenKey(it.itemType, it.itemKey) })
        }
    }
    fun toggleHidden(type: String, key: String, reading: String = "", level: String = "", ru: String = "", en: String = "") {
        val k = hiddenKey(type, key)
        val wasHidden = k in hiddenKeys
        // The visible list changes at once; the reload after the write then replaces it with what
        // storage holds.
        if (wasHidden) hiddenKeys.remove(k) else hiddenKeys.add(k)
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { toggleHiddenStore(wasHidden, type, key, reading, ru, en, level) }
            loadHidden(); syncPush()
        }
    }
    fun restoreHidden(type: String, key: String) {
        hiddenKeys.remove(hiddenKey(type, key))
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { restoreHiddenWord(type, key) }
            loadHidden(); syncPush()
        }
    }
    fun restoreAllHidden() {
        hiddenKeys.clear(); hiddenWords = emptyList()
        viewModelScope.launch {
            withContext(kotlinx.coroutines.Dispatchers.IO) { restoreAllHiddenWords() }
            syncPush()
        }
    }

    // Спрятать слово текущего вопроса и перейти к следующему
    fun hideCurrentQuizWordAndAdvance() {
        when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.entity?.let { e ->
                toggleHidden("verb", e.infinitive, e.reading, e.jlptLevel, e.translationRu, e.translationEn)
            }
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.let { e ->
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

    internal fun statKey(type: String, key: String) = "$type|$key"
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
            "verb" -> currentFormType.name
            "adjective" -> currentAdjFormType.name
            else -> ""
        }
        // Записанный ответ: при пропуске пустой, иначе ответ секции без пробелов по краям.
        val ans = (if (skipped) "" else when (section) {
            "ctr" -> counterAnswer   // у счётчиков свой геттер ввода
            "lex" -> lexAnswer
            "trp" -> trAnswer
            "conj" -> userAnswer
            else -> ""
        }).trim()
        val nowT = System.currentTimeMillis()
        val t0 = questionShownAt[section]
        // Elapsed time counts only when it falls within 0 to 10 minutes; a missing show time, a
        // negative gap or a longer one is written as -1. For example, shown at 1000 and answered
        // at 4500 gives 3500.
        val time = if (t0 != null && nowT - t0 in 0..600_000) nowT - t0 else -1L   // вне 0..600000 мс время не пишем
        // The same nowT is used for the elapsed time and the stored timestamp.
        viewModelScope.launch { recordStatWork(type, key, formKey, skipped, correct, ans, time, dir, nowT) }
    }

    // Отметка формы; при пустом ключе или форме ничего не записывается.
    private fun recordFormMark(type: String, key: String, formKey: String, correct: Boolean, skipped: Boolean = false) {
        // Whitespace-only values count as blank.
        if (key.isBlank() || formKey.isBlank()) return
        viewModelScope.launch { persistRecordFormMark(type, key, formKey, correct, skipped) }
    }

    /**
     * Must be assigned before any toggle or load runs; reading it earlier throws.
     */


    private var statsReviewPriority = false

    /**
     * Insertion-ordered per-session counts, emptied when SRS is turned off.
     */
    private val sessionLapses = LinkedHashMap<String, Int>()

    internal fun applyAnswer(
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
    internal fun penaltyNotice(word: String, dir: LexDirection?, jp: Int, ru: Int, au: Int, reps: Int): String {
        // Russian text only for RU; every other UI language gets English.
        val isRu = uiLang == AppLanguage.RU
        // Without a direction the notice shows the streak instead of a per-direction x/3 counter
        val (label, value) = when (dir) {
            null -> (if (isRu) "серия" else "streak") to reps.toString()
            LexDirection.JP_TO_RU -> (if (isRu) "слово → перевод" else "word → meaning") to "$jp/3"
            LexDirection.RU_TO_JP -> (if (isRu) "перевод → слово" else "meaning → word") to "$ru/3"
            LexDirection.AUDIO_TO_RU -> (if (isRu) "на слух" else "by ear") to "$au/3"
        }
        return "−1 · $word · $label ($value)"
    }

    var srsFirst by mutableStateOf(prefs.getBoolean("srs_first", true))
        private set

    fun toggleSrsFirst() {
        srsFirst = !srsFirst
        prefs.edit().putBoolean("srs_first", srsFirst).apply()
        // Both quiz kinds are reloaded so the new ordering applies to the next question at once.
        loadNextQuestion()
        loadNextLexQuestion()
    }

    var srsEnabled by mutableStateOf(prefs.getBoolean("srs_enabled", true))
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

    val testSelectedLevels: SnapshotStateList<String> =
        mutableStateListOf(*(prefs.getStringSet("quiz_levels", null)?.toTypedArray() ?: arrayOf("N5")))

    var currentConjugation by mutableStateOf<VerbConjugation?>(null)
        private set
    var currentFormType by mutableStateOf(QuizFormType.MASU)
        private set

    var quizWordTypes by mutableStateOf(loadQuizWordTypes())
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

    val quizVerbForms = mutableStateListOf(*(prefs.getStringSet("quiz_verb_forms", null)?.toTypedArray() ?: emptyArray()))
    val quizAdjForms = mutableStateListOf(*(prefs.getStringSet("quiz_adj_forms", null)?.toTypedArray() ?: emptyArray()))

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

    var currentQuizKind by mutableStateOf(QuizKind.VERB)
        private set
    var currentAdjConjugation by mutableStateOf<AdjectiveConjugation?>(null)
        private set
    var currentAdjFormType by mutableStateOf(QuizAdjFormType.PRESENT_NEG)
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

    var score by mutableStateOf(prefs.getInt("quiz_score", 0))
        private set
    var totalQuestions by mutableStateOf(prefs.getInt("quiz_total", 0))
        private set

    /**
     * Score and total are written in one edit so the stored pair stays consistent.
     */
    private fun saveScore() = prefs.edit().putInt("quiz_score", score).putInt("quiz_total", totalQuestions).apply()
    var showReading by mutableStateOf(prefs.getBoolean("show_reading", false))
        private set
    fun toggleShowReading(value: Boolean) { showReading = value; prefs.edit().putBoolean("show_reading", value).apply() }
    var showTranslation by mutableStateOf(prefs.getBoolean("show_translation", true))
        private set
    fun toggleShowTranslation(value: Boolean) { showTranslation = value; prefs.edit().putBoolean("show_translation", value).apply() }

    var quizMode by mutableStateOf(QuizMode.values().firstOrNull { it.name == prefs.getString("quiz_mode", null) } ?: QuizMode.WRITE)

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

    // ── App self-update ──────────────────────────────────────────────────────

    private val _apkDownloadProgress: MutableState<String> = mutableStateOf("")
    val apkDownloadProgress: String get() = _apkDownloadProgress.value

    // Tracks the current APK download observation so it is not started twice.
    var apkWorkJob: Job? = null

    internal fun setApkDownloadProgress(s: String) { _apkDownloadProgress.value = s }

    private fun applyServerAppVersion(v: UpdateService.AppVersion) {
        prefs.edit()
            .putInt("server_app_code", v.versionCode)
            .putString("server_app_name", v.versionName)
            .putString("server_app_notes", v.notes)
            .putLong("server_app_size", v.size)
            .apply()
        serverAppCode = v.versionCode
        serverAppVersionName = v.versionName
        serverAppNotes = v.notes
        serverAppSize = v.size
        // The same threshold is used in checkAppUpdatePeriodically, and the two must stay equal.
        appUpdateAvailable = v.versionCode > 2195
    }

    private fun checkAppUpdatePeriodically() {
        val lastCheck       = prefs.getLong("last_app_check", 0L)
        val cachedServerVC  = prefs.getInt("server_app_code", 0)
        // Check when a newer app version is cached or the last check is at least an hour old
        if (cachedServerVC > 2195 || System.currentTimeMillis() - lastCheck >= 3_600_000L) {
            viewModelScope.launch {
                val v = UpdateService.fetchAppVersion() ?: return@launch
                // The timestamp is written only after a successful fetch. A null result leaves it
                // unchanged, so the next resume tries again.
                prefs.edit().putLong("last_app_check", System.currentTimeMillis()).apply()
                applyServerAppVersion(v)
            }
        }
    }

    /** Triggers an immediate app version check. */
    fun refreshAppVersionNow() {
        viewModelScope.launch {
            val v = UpdateService.fetchAppVersion() ?: return@launch
            prefs.edit().putLong("last_app_check", System.currentTimeMillis()).apply()
            applyServerAppVersion(v)
        }
    }

    /** Enqueues the APK download and install and observes its progress. */
    fun downloadAndInstallApk() {
        ApkDownloader.enqueue(getApplication<Application>() as Context)
        observeApkDownload()
    }

    /** Re-attaches to any download already running in WorkManager. Safe to call on every resume. */
    fun attachApkDownloadIfActive() {
        // Prevents a second collector on the same unique work. observeApkDownload repeats this
        // check because downloadAndInstallApk reaches it directly.
        if (apkWorkJob?.isActive == true) return
        viewModelScope.launch {
            val appContext = getApplication<Application>() as Context
            val wm = androidx.work.WorkManager.getInstance(appContext)
            // Reads a single snapshot. SUCCEEDED is included so a download that finished while
            // paused still reports its result on resume.
            val infos = wm.getWorkInfosForUniqueWorkFlow("apk_download").first()
            when (infos.firstOrNull()?.state) {
                androidx.work.WorkInfo.State.RUNNING,
                androidx.work.WorkInfo.State.ENQUEUED,
                androidx.work.WorkInfo.State.BLOCKED,
                androidx.work.WorkInfo.State.SUCCEEDED -> observeApkDownload()
                else -> return@launch
            }
        }
    }

    private fun observeApkDownload() {
        if (apkWorkJob?.isActive == true) return
        apkDownloadInProgress = true
        // Clear the progress first so the first RUNNING emission takes the "l:0:<total>" branch.
        setApkDownloadProgress("")
        apkWorkJob = viewModelScope.launch {
            val wm = androidx.work.WorkManager.getInstance(getApplication())
            wm.getWorkInfosForUniqueWorkFlow("apk_download").collect { infos ->
                val info = infos.firstOrNull() ?: return@collect
                when (info.state) {
                    WorkInfo.State.RUNNING -> {
                        // The progress string has the form "l:<bytes>:<total>", with -1 as total
                        // when unknown; 512 of 2048 gives "l:512:2048". An empty string means no
                        // RUNNING emission has been seen yet.
                        if (apkDownloadProgress.isEmpty())
                            setApkDownloadProgress("l:0:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                        else if (apkDownloadProgress.startsWith("l:"))
                            setApkDownloadProgress("l:${info.progress.getInt(ApkDownloader.KEY_PROGRESS, 0)}:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                    }
                    WorkInfo.State.SUCCEEDED -> {
                        // A success without KEY_FINISHED is reported as "a:0:<total>" instead of
                        // "done".
                        if (info.outputData.getBoolean(ApkDownloader.KEY_FINISHED, false)) {
                            setApkDownloadProgress("done")
                            // The checked file goes to the system installer.
                            info.outputData.getString(ApkDownloader.KEY_FILE)?.let { UpdateService.installApk(getApplication(), File(it)) }
                        } else
                            setApkDownloadProgress("a:0:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                        apkDownloadInProgress = false
                        // Ends the collecting coroutine, so apkWorkJob goes inactive and a later
                        // observeApkDownload can start a new collector.
                        cancel()
                    }
                    WorkInfo.State.FAILED -> {
                        setApkDownloadProgress("")
                        apkDownloadInProgress = false
                        cancel()
                    }
                    WorkInfo.State.CANCELLED -> {
                        setApkDownloadProgress("")
                        apkDownloadInProgress = false
                        cancel()
                    }
                    else -> {}
                }
            }
        }
    }

    // ── Database update ──────────────────────────────────────────────────────

    // Version bundled in APK assets; default for the local DB version
    private fun bundledDbVersion() = WordImporter.versionFromAssets(getApplication())

    /**
     * Until a db_version is stored, the version bundled in assets counts as local.
     */
    fun localDbVersion() = prefs.getInt("db_version", bundledDbVersion())

    private fun applyServerVersion(sv: Int) {
        prefs.edit().putInt("server_version", sv).apply()
        serverVersion = sv
        updateAvailable = sv > localDbVersion()
    }

    private fun checkForUpdatePeriodically() {
        val lastCheck      = prefs.getLong("last_update_check", 0L)
        val cachedServerVer = prefs.getInt("server_version", 0)
        val localVer        = localDbVersion()
        // Check when a newer server version is cached or the last check is at least an hour old
        if (cachedServerVer > localVer || System.currentTimeMillis() - lastCheck >= 3_600_000L) {
            viewModelScope.launch {
                val sv = UpdateService.fetchServerVersion() ?: return@launch
                prefs.edit().putLong("last_update_check", System.currentTimeMillis()).apply()
                applyServerVersion(sv)
                // Reads the flag that applyServerVersion has just set.
                if (updateAvailable) updateMessage = "available"
            }
        }
    }

    /** Runs the update checks and syncs on resume and re-attaches a running APK download. */
    fun checkForUpdateOnResume() {
        checkForUpdatePeriodically()
        checkAppUpdatePeriodically()
        syncPull()
        // A push runs only while an earlier one is marked as pending. Pull runs on every resume.
        if (prefs.getBoolean("srs_push_pending", false)) syncPush()
        syncGrammarTasksPeriodically()
        syncWordNotesPeriodically()
        syncBackdropsPeriodically()
        attachApkDownloadIfActive()
        checkActiveNotice()
    }

    // ── Server-side broadcast notice ─────────────────────────────────────────

    private val _pendingNotice: MutableState<UpdateService.ActiveNotice?> = mutableStateOf(null)
    val pendingNotice: UpdateService.ActiveNotice? get() = _pendingNotice.value

    private fun checkActiveNotice() {
        viewModelScope.launch {
            val notice = UpdateService.fetchActiveNotice() ?: return@launch
            // -1 stands for no notice dismissed yet.
            if (notice.id != prefs.getInt("shown_notice_id", -1))
                _pendingNotice.value = notice
        }
    }

    fun dismissActiveNotice() {
        // Records only the notice currently pending. With none pending, this just clears the
        // state.
        pendingNotice?.let { prefs.edit().putInt("shown_notice_id", it.id).apply() }
        _pendingNotice.value = null
    }

    // ── Grammar tasks ────────────────────────────────────────────────────────

    private val _grammarTasksVersion: MutableState<Int> = mutableStateOf(prefs.getInt("grammar_tasks_version", 0))
    val grammarTasksVersion: Int get() = _grammarTasksVersion.value

    fun grammarTasksCacheFile(): File = File(getApplication<Application>().filesDir, "jcore_grammar_tasks.json")

    /** Background sync on resume: accepted answers every time, word notes at most once every 24h. */
    private fun syncWordNotesPeriodically() {
        // Accepted answers sync on every call, before the 24-hour (86,400,000 ms) gate below.
        viewModelScope.launch { AcceptedAnswersSync.sync(getApplication(), false) }

        val lastCheck = prefs.getLong("last_word_notes_check", 0L)
        if (System.currentTimeMillis() - lastCheck < 86_400_000L) return
        syncWordNotesNow()
    }

    /**
     * Syncs word notes from the server in the background.
     *
     * @param onUpdated called with the new server version when the notes were updated.
     *                  Can be null when called from the background path.
     */
    fun syncWordNotesNow(onUpdated: ((Int) -> Unit)? = null) {
        val application = getApplication<Application>()
        viewModelScope.launch {
            com.example.verbtrainer.syncWordNotesNow(application, onUpdated)
        }
    }

    /**
     * Any lookup failure yields 0.
     */
    private fun appVersionCode(): Int = try {
        val app = getApplication<Application>()
        app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    } catch (e: Exception) { 0 }

    private fun syncBackdropsPeriodically() {
        val lastCheck = prefs.getLong("last_backdrops_check", 0L)
        if (System.currentTimeMillis() - lastCheck < 86_400_000L) return
        syncBackdropsNow()
    }

    /** Досрочная сверка подложек у бэка. */
    fun syncBackdropsNow() {
        // подложки виджета проверяем вместе с подложками приложения
        syncWidgetBackdropsNow()
        val app = getApplication<Application>()
        // версия известна, только если манифест уже лежит на диске; иначе -1 — качать с нуля
        val currentVersion = if (File(File(app.filesDir, "backdrops"), "manifest.json").exists())
            // Without a manifest on disk the stored version is ignored, and -1 forces a fresh
            // manifest download.
            prefs.getInt("backdrops_version", 0) else -1
        viewModelScope.launch {
            backdropStatus = "…"
            val r = UpdateService.downloadBackdropManifest(currentVersion)
            if (r == null) {
                backdropStatus = "нет связи"
                return@launch
            }
            val (json, version) = r
            // проверили → отметка времени
            prefs.edit().putLong("last_backdrops_check", System.currentTimeMillis()).apply()
            // новый манифест: снять из кэша устаревшие подложки и запомнить версию
            if (json.isNotBlank()) {
                val removed = withContext(Dispatchers.IO) { BackdropStore.applyManifest(app, json) }
                // The version is saved only after stale files are removed, so an interrupted
                // removal is retried on the next sync.
                prefs.edit().putInt("backdrops_version", version).apply()
                Log.d("JCoreBackdrop", "манифест обновлён: версия $version, снято из кэша $removed")
            }

            val id = withContext(Dispatchers.IO) { BackdropStore.nextToFetch(app) }
            if (id == null) {
                backdropStatus = withContext(Dispatchers.IO) { "${BackdropStore.cachedCount(app)} из ${BackdropStore.readManifest(app).size}" }
                return@launch
            }
            val backdrop = withContext(Dispatchers.IO) { BackdropStore.readManifest(app).firstOrNull { it.id == id } }
                ?: return@launch
            // светлый и тёмный вариант качаются по очереди; после первой неудачи остальное не качается
            var ok = true
            // Light goes before dark. A failed light download means dark is never attempted.
            for (darkPass in listOf(false, true)) {
                if (!ok) break
                ok = UpdateService.downloadBackdropFile(
                    id,
                    darkPass,
                    BackdropStore.file(app, id, darkPass),
                    expectedSha = if (darkPass) backdrop.darkSha else backdrop.lightSha,
                )
            }
            if (!ok) {
                // Both variants for this id are cleared, so a half-finished pair never stays in
                // the cache.
                withContext(Dispatchers.IO) { BackdropStore.file(app, id, false).delete(); BackdropStore.file(app, id, true).delete() }
                backdropStatus = "не скачалось"
                return@launch
            }
            // сколько подложек уже в кэше и сколько всего
            val cached = withContext(Dispatchers.IO) { BackdropStore.cachedCount(app) }
            val total = withContext(Dispatchers.IO) { BackdropStore.readManifest(app).size }
            backdropStatus = "$cached из $total"
            Log.d("JCoreBackdrop", "скачана подложка $id (${backdrop.lightSha.take(8)}), в кэше $cached из $total")
        }
    }

    /** Подложки виджета: фоновая синхронизация. */
    fun syncWidgetBackdropsNow() {
        val app = getApplication<Application>()
        viewModelScope.launch {
            syncWidgetBackdropsNow(app)
        }
    }

    /** Проверка задач фокуса не чаще раза в час. */
    private fun syncGrammarTasksPeriodically() {
        val last = prefs.getLong("last_grammar_tasks_check", 0L)
        // 3600000 ms is 60 × 60 × 1000, one hour.
        if (System.currentTimeMillis() - last < 3600000L) return
        syncGrammarTasksNow { }
    }

    /**
     * Досрочно проверить новые задачи фокуса на бэке.
     * onDone получает true, если задачи обновились.
     */
    fun syncGrammarTasksNow(onDone: (Boolean) -> Unit) {
        val localVersion = prefs.getInt("grammar_tasks_version", 0)
        viewModelScope.launch {
            // дельта возможна, только если кэш уже есть и полный пакет качался этим же APK
            val currentVc = appVersionCode()
            // A version code of 0 never counts as a match, so it always leads to a full download.
            val fullFlagOk = currentVc != 0 &&
                prefs.getInt("grammar_tasks_full_vc", 0) == currentVc
            // A delta needs all three: a stored version, the cache file, and a full package
            // downloaded by this same version code.
            val hasCache = localVersion > 0 && grammarTasksCacheFile().exists() && fullFlagOk
            val pkg = if (!hasCache) {
                UpdateService.downloadGrammarTasks()
            } else {
                UpdateService.downloadGrammarTasksDelta(localVersion)
            }
            if (pkg == null) {
                onDone(false)
                return@launch
            }
            // ответ получен — отметка времени
            prefs.edit().putLong("last_grammar_tasks_check", System.currentTimeMillis()).apply()
            val (json, version) = pkg
            // версия не выросла и файл на месте — обновить нечего
            if (version <= localVersion && grammarTasksCacheFile().exists()) {
                // полную проверку для этого APK запомнить, дальше хватит дельты
                if (!hasCache && currentVc != 0) {
                    prefs.edit().putInt("grammar_tasks_full_vc", currentVc).apply()
                }
                onDone(false)
                return@launch
            }
            val ok = withContext(Dispatchers.IO) {
                // When hasCache is true, json came from the delta request rather than the full
                // package.
                writeGrammarTasks(this@QuizViewModel, hasCache, json, version)
            }
            if (ok) {
                // The version is stored only after a successful install, so a failed install is
                // retried from the old version.
                prefs.edit().putInt("grammar_tasks_version", version).apply()
                if (!hasCache && currentVc != 0) {
                    prefs.edit().putInt("grammar_tasks_full_vc", currentVc).apply()
                }
                _grammarTasksVersion.value = version
            }
            onDone(ok)
        }
    }

    fun checkForUpdateNow(onResult: (Boolean) -> Unit) {
        // Картинки и примечания синхронизируются в фоне, затем запрашивается версия словаря на сервере.
        syncBackdropsNow()
        syncWordNotesNow { filesChanged ->
            android.widget.Toast.makeText(getApplication(),
                if (uiLang == AppLanguage.RU)
                    "Примечания к словам обновлены (версия $filesChanged)"
                else "Word notes updated (version $filesChanged)",
                android.widget.Toast.LENGTH_SHORT).show()
        }
        viewModelScope.launch {
            val sv = UpdateService.fetchServerVersion()
            if (sv == null) {
                updateMessage = "no_connection"
                onResult(false)
                return@launch
            }
            // The check time is stored only after the server answered.
            prefs.edit().putLong("last_update_check", System.currentTimeMillis()).apply()
            applyServerVersion(sv)
            if (!updateAvailable) updateMessage = "uptodate"
            onResult(updateAvailable)
        }
    }

    // Скачивание и разбор текстового словаря.
    fun updateFromServer(onDone: (Boolean) -> Unit = {}) {
        // Сначала пробуем дельту; если её нет или она не удалась — полная загрузка словаря.
        syncWordNotesNow()
        syncBackdropsNow()
        // This guard covers only the dictionary download; the note and backdrop syncs above run on
        // every call.
        if (updateInProgress) return
        updateInProgress = true
        updateProgress = ""
        viewModelScope.launch {
            val local = localDbVersion()
            // With no local version (0) there is nothing to diff against, so the full download
            // runs directly.
            if (local > 0) {
                updateProgress = "Дельта…"
                val delta = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    DictionaryUpdater.applyDeltaIfPossible(wordDao, local)
                }
                if (delta != null) {
                    prefs.edit().putInt("db_version", delta.version)
                        .putInt("server_version", delta.version).apply()
                    serverVersion = delta.version; updateAvailable = false
                    // Caches are dropped before loadAllWords so it does not reuse rows from the
                    // previous dictionary.
                    startupNouns = emptyList(); lexNoAudio = null; synchronized(lexRowCache) { lexRowCache.clear() }
                    startupLeveledNouns = emptyList()
                    loadAllWords()
                    updateInProgress = false; updateProgress = ""
                    // A delta version equal to the local one means nothing changed.
                    updateMessage = if (delta.version > local)
                        (if (uiLang == AppLanguage.RU)
                            "Словарь обновлён дельтой: ${delta.changes} изм. (v${delta.version})"
                        else "Dictionary delta-updated: ${delta.changes} changes (v${delta.version})")
                    else "uptodate"
                    onDone(true); return@launch
                }
                // A null delta falls through to the full download with the in-progress flag still
                // set.
                updateProgress = ""   // дельта не удалась → полная загрузка ниже
            }
            val result = UpdateService.downloadWords(getApplication()) { read, total ->
                val mb = read / (1024.0 * 1024.0)
                updateProgress = if (total > 0) {
                    // For example, 5 MB read of 20 MB gives 25%. A total of 0 or less means the
                    // size is unknown, so only MB are shown.
                    val pct = (read * 100 / total).toInt()
                    String.format("%.1f / %.1f МБ [%d%%]", mb, total / (1024.0 * 1024.0), pct)
                } else {
                    String.format("%.1f МБ", mb)
                }
            }
            if (result == null) {
                // Every exit clears updateInProgress; otherwise later updates would return at the
                // guard.
                updateInProgress = false; updateProgress = ""
                updateMessage = "no_connection"
                onDone(false); return@launch
            }
            val (text, version) = result
            // Тяжёлый разбор и запись — в фоне, не на Main.
            val parsed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                WordImporter.parse(text) }
            if (parsed.isEmpty()) {
                updateInProgress = false; updateProgress = ""
                updateMessage = "empty"
                onDone(false); return@launch
            }
            // A positive version in the text itself wins; otherwise the version from the download
            // result is used.
            val effectiveVersion = WordImporter.versionFromText(text)
                .takeIf { it > 0 } ?: version
            updateProgress = "Запись в базу…"
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                // The table is emptied before the import, so no rows from the old dictionary
                // remain beside the new set.
                wordDao.clearAll()
                WordImporter.importWords(parsed, wordDao)
            }
            prefs.edit().putInt("db_version", effectiveVersion)
                .putInt("pitch_seeded", 0).putInt("pair_seeded", 0).putInt("freq_seeded", 0).apply()
            startupNouns = emptyList(); lexNoAudio = null; synchronized(lexRowCache) { lexRowCache.clear() }
            startupLeveledNouns = emptyList()
            loadAllWords()
            prefs.edit().putInt("server_version", effectiveVersion).apply()
            serverVersion = effectiveVersion
            updateAvailable = false
            updateInProgress = false; updateProgress = ""
            updateMessage = "updated"
            onDone(true)
        }
    }

    /** Кэш строк словаря. */

    /**
     * Заново скачать словарь с сервера и залить в базу.
     * [onDone] true — обновили, false — нет связи или словарь пуст.
     */
    fun forceRedownloadDictionary(onDone: (Boolean) -> Unit) {
        // These run before the in-progress check, so they run even when an update is already
        // underway.
        syncWordNotesNow()
        syncBackdropsNow()
        // A second call while an update runs returns at once, and its onDone is never called.
        if (updateInProgress) return
        updateInProgress = true
        updateProgress = ""
        viewModelScope.launch {
            withContext(Dispatchers.IO) { ClearWordsDownloadCache(this@QuizViewModel).invoke(this) }
            // For example, done = 5_242_880 and total = 10_485_760 show "5.0 / 10.0 МБ [50%]";
            // when total is not positive, only the megabytes received are shown.
            val payload = UpdateService.downloadWords(getApplication()) { done, total ->
                val mb = done / 1_048_576.0
                updateProgress = if (total > 0) "%.1f / %.1f МБ [%d%%]".format(mb, total / 1_048_576.0, (done * 100 / total).toInt())
                    else "%.1f МБ".format(mb)
            }
            if (payload == null) {
                updateInProgress = false; updateProgress = ""
                updateMessage = "no_connection"; onDone(false); return@launch
            }
            val (content, serverHash) = payload
            val words = withContext(Dispatchers.IO) { WordImporter.parse(content) }
            // A download that parses to no words leaves the database untouched.
            if (words.isEmpty()) {
                updateInProgress = false; updateProgress = ""
                updateMessage = "empty"; onDone(false); return@launch
            }
            // A positive version in the text wins; otherwise the server hash becomes the stored
            // version.
            val newVersion = WordImporter.versionFromText(content).takeIf { it > 0 } ?: serverHash
            updateProgress = "Запись в базу…"
            withContext(Dispatchers.IO) {
                updateFromServerStore(words)
            }
            // The seeded markers are reset to 0 here, while a bundled import sets them to the
            // bundled version.
            prefs.edit()
                .putInt("db_version", newVersion).putInt("server_version", newVersion)
                .putInt("pitch_seeded", 0).putInt("pair_seeded", 0).putInt("freq_seeded", 0)
                .apply()
            serverVersion = newVersion; updateAvailable = false
            // loadAllWords refetches startup nouns only when these lists are empty, so they must
            // be cleared first.
            startupNouns = emptyList(); lexNoAudio = null; synchronized(lexRowCache) { lexRowCache.clear() }
            startupLeveledNouns = emptyList()
            // This starts its own coroutine and does not wait, so onDone(true) fires before the
            // word lists are reloaded.
            loadAllWords()  // перечитает базу и обновит списки слов в приложении
            updateInProgress = false; updateProgress = ""
            updateMessage = "updated"; onDone(true)
        }
    }

    fun dismissUpdateMessage() { updateMessage = null }

    /**
     * Отправить предложение пользователя.
     * [onResult] получает результат отправки.
     */
    fun submitSuggestion(
        fields: Map<String, String>,
        onResult: (SuggestOutbox.Result) -> Unit,
    ) {
        viewModelScope.launch {
            onResult(SuggestOutbox.submit(getApplication<Application>(), fields))
        }
    }

    /** Поиск слова в словаре по написанию и чтению; результат (или null) — в [onResult]. */
    fun lookupWord(word: String, reading: String = "", kanji: Boolean = false,
                   onResult: (WordEntity?) -> Unit) {
        viewModelScope.launch {
            lookupWordAndReport(kanji, word, reading, onResult)
        }
    }

    private fun checkCsvAndLoad() {
        val fp = CsvImporter.assetsFingerprint(getApplication())
        val stored = prefs.getString("csv_fingerprint", null)
        // A changed assets fingerprint takes the full reload path; otherwise only the normal load
        // runs.
        if (stored != fp) {
            prefs.edit().putString("csv_fingerprint", fp).apply()
            forceReloadDatabase()
        } else {
            loadAllWords()
        }
    }

    /**
     * Загрузка слов. Встроенный словарь заливаем в базу, когда база пуста или его
     * версия выше сохранённой; затем читаем списки слов из базы.
     */
    fun loadAllWords() {
        viewModelScope.launch {
            val bundledVersion = WordImporter.versionFromAssets(getApplication())
            val wordCount = withContext(Dispatchers.IO) {
                wordCount()
            }
            // A missing db_version reads as 0, so any positive bundled version imports. An empty
            // table imports even when the versions are equal.
            val importIt = wordCount == 0 || bundledVersion > prefs.getInt("db_version", 0)

            if (importIt) {
                importBundledWords()
                prefs.edit()
                    .putInt("db_version", bundledVersion)
                    .putInt("pitch_seeded", bundledVersion)
                    .putInt("pair_seeded", bundledVersion)
                    .putInt("freq_seeded", bundledVersion)
                    .apply()
            } else {
                seedExtraColumnsIfNeeded(bundledVersion)
            }

            val verbs = withContext(Dispatchers.IO) { wordDao.allVerbs() }
            allVerbs = verbs.map { it.toVerb() }

            val adjs = withContext(Dispatchers.IO) { wordDao.allAdjectives() }
            allAdjectives = adjs.map { it.toAdj() }

            // Для существительных — только счётчик.
            nounCount = withContext(Dispatchers.IO) { wordDao.countByType("noun") }

            // Стартовые наборы существительных грузим, только если они ещё пусты.
            if (startupNouns.isEmpty())
                startupNouns = withContext(Dispatchers.IO) { randomNounWindow() }
                    .map { it.toNoun() }
            // и по уровням — тот же принцип
            if (startupLeveledNouns.isEmpty()) {
                startupLeveledNouns = withContext(Dispatchers.IO) { randomLeveledNouns() }
                    .map { it.toNoun() }
            }

            // A question already on screen is kept across reloads.
            if (currentConjugation == null) {
                loadNextQuestion()
            }
            refreshDueCounts()
            // Если статистика перенесена — счётчики очередей пересчитываются.
            if (moveLexDupStats() > 0) refreshDueCounts()
            backfillLearnedFavorites()
            importInProgress = false
            // Заставляем списки слов пересобраться из базы.
            dictRefreshTick = dictRefreshTick + 1
            resetReferences()
            // Справочники строятся из таблицы слов, поэтому после загрузки слов они строятся заново.
            loadReferences()
        }
    }

    private var nounBrowseTokens: List<String>? = null
    private var nounBrowseLevelMode = false
    internal var nounBrowseEnd = true

    private var nounSearchJob: Job? = null

    fun searchNouns(query: String, displayPos: String? = null) {
        val q = query.trim().replace(Regex("\\s+"), " ")
        // Cancelling the pending job before relaunching makes the 250 ms delay a debounce, so only
        // the last query typed hits the database.
        nounSearchJob?.cancel()
        if (q.isEmpty()) { nounResults = emptyList(); nounMatchCount = 0; clearDeconj(); return }
        val qk = swapKana(q)
        val tokens = if (displayPos == null) emptyList() else (posTokensFor(displayPos) ?: emptyList())
        val anyTag = posAnyTag(displayPos)
        // Хирагана/катакана или иероглифы CJK → японский запрос.
        val jpMode = q.any { it in '\u3040' until '\u3100' || it in '\u4e00' until '\ua000' }
        // Only Japanese input runs the form search. Other input clears its old hits so they don't
        // outlive the query.
        if (jpMode) runDeconjugation(q, displayPos) else clearDeconj()
        // Only non-Japanese queries get an FTS expression. Japanese queries pass null and are
        // matched by kana or kanji instead.
        val ftsQuery = if (!jpMode) WordFtsSearch.matchExpr(q) else null
        nounSearchJob = viewModelScope.launch {
            delay(250)
            val raw = withContext(Dispatchers.IO) {
                searchNounsRaw(tokens, ftsQuery, anyTag, q, qk, jpMode)
            }
            nounResults = rankNouns(raw, q, qk)
            // The count arrives after the list is shown. Both run in one job, so cancelling drops
            // both.
            nounMatchCount = withContext(Dispatchers.IO) {
                searchNounCount(tokens, ftsQuery, anyTag, q, qk, jpMode)
            }
        }
    }

    /** Сбросить результаты «Слов» и состояние browse. */
    fun clearNounResults() { nounResults = emptyList(); nounMatchCount = 0; nounBrowseTokens = null; nounBrowseLevelMode = false; nounBrowseEnd = true; clearDeconj() }

    var deconjResults by mutableStateOf<List<DeconjHit>>(emptyList()); private set
    private var deconjJob: Job? = null

    /**
     * Фильтр типа слова для форма-поиска по выбранной части речи: Verb/Adjective/Kanji — только
     * свой тип; прочие — без verb/adj/kanji; без части речи — любой тип.
     */
    private fun deconjTypeAllowed(displayPos: String?, wordType: String): Boolean = when (displayPos) {
        null -> true
        "Verb" -> wordType == "verb"
        "Adjective" -> wordType == "adj"
        "Kanji" -> wordType == "kanji"
        else -> wordType != "verb" && wordType != "adj" && wordType != "kanji"
    }

    /** Форма-поиск (вызывается из searchNouns, дебаунс 300 мс): q раскручиваем и тянем найденные словарные формы. */
    private fun runDeconjugation(q: String, displayPos: String? = null) {
        // The old lookup is cancelled before deconjugating, so a query with no candidate forms
        // also stops stale results from landing.
        deconjJob?.cancel()
        val deconj = Deconjugator.deconjugate(q)
        if (deconj.isEmpty()) { deconjResults = emptyList(); return }
        val allowed = HashMap<String, DeconjForm>()
        // When several paths give the same dictionary form, the first one found is kept.
        for (h in deconj) allowed.putIfAbsent(h.dict, h.form)
        deconjJob = viewModelScope.launch {
            delay(300)
            val rows = withContext(Dispatchers.IO) {
                runDeconjugationRows(allowed)
            }
            deconjResults = rows.mapNotNull { w ->
                if (w.word == q) return@mapNotNull null               // прямой матч — уже в «Слова»
                // A row may have matched by its word or by its reading, so both keys are tried.
                val form = allowed[w.word] ?: allowed[w.reading] ?: return@mapNotNull null
                if (!Deconjugator.formAllowsWordType(form, w.type)) return@mapNotNull null   // форма не подходит к типу слова
                if (!deconjTypeAllowed(displayPos, w.type)) return@mapNotNull null
                DeconjHit(w.word, w.reading, w.translationRu, w.translationEn, w.type, form)
            }.distinctBy { "${it.word}|${it.reading}" }
        }
    }

    private fun clearDeconj() { deconjJob?.cancel(); deconjResults = emptyList() }

    /** Тап по хиту форма-поиска: открыть карточку по типу слова. */
    fun openDeconjHit(h: DeconjHit) = openWordByTypeKey(cardTypeFor(h.type), h.word)
    /**
     * Any type other than verb, adj or kanji opens the noun card.
     */
    internal fun cardTypeFor(wordType: String): String = when (wordType) {
        "verb" -> "verb"; "adj" -> "adjective"; "kanji" -> "kanji"; else -> "noun"
    }

    // User-dict is read from assets; if it can't be opened the provider returns null.
    fun warmUpMorph() {
        if (MorphAnalyzer.isReady) return
        val app = getApplication<Application>()
        // The provider must be set before warm-up so the analyzer can read the user dictionary. A
        // missing asset yields null rather than an exception.
        MorphAnalyzer.userDictProvider = {
            runCatching { app.assets.open("kuromoji_userdict.csv") }.getOrNull()
        }
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // A warm-up failure is swallowed here and never reaches the caller.
                runCatching { com.example.verbtrainer.warmUpMorph() }
            }
        }
    }

    // On-device import from assets. The word list is inserted inside ONE Room transaction
    // (commit only on full success).
    private suspend fun importBundledWords() {
        importProgress = 0f
        importInProgress = true
        try {
            withContext(Dispatchers.IO) {
                val app = getApplication<Application>()
                val entities = WordImporter.loadFromAssets(app)
                db.withTransaction { wordDao.replaceAll(entities) }
            }
        } finally {
            // The flag is cleared even when the load or transaction throws or is cancelled.
            // Progress is not reset here.
            importInProgress = false
        }
    }

    /** Same as loadAllWords(). */
    fun loadAllVerbs() = loadAllWords()

    /**
     * Backfill of the pitch/pair/freq columns from the bundled word list. Runs only for the
     * columns whose seeded version (pitch_seeded/pair_seeded/freq_seeded) is below [bundled];
     * afterwards all three versions are set to [bundled].
     */
    private suspend fun seedExtraColumnsIfNeeded(bundled: Int) {
        // Missing keys read as 0, so on a fresh install any bundled version above 0 backfills
        // every column.
        val needPitch = prefs.getInt("pitch_seeded", 0) < bundled
        val needPair = prefs.getInt("pair_seeded", 0) < bundled
        val needFreq = prefs.getInt("freq_seeded", 0) < bundled
        if (!needPitch && !needPair && !needFreq) return
        withContext(Dispatchers.IO) {
            val entities = WordImporter.loadFromAssets(getApplication<Application>())
            val dao = db.wordDao()
            db.withTransaction {
                if (needPitch) dao.seedPitchAccent(entities)
                if (needPair) dao.seedPairWord(entities)
                if (needFreq) dao.seedFreqRank(entities)
            }
        }
        // The versions are saved only after the transaction completes. If it throws, they stay
        // unchanged and the next call retries.
        prefs.edit().putInt("pitch_seeded", bundled).putInt("pair_seeded", bundled).putInt("freq_seeded", bundled)
            .apply()
    }

    suspend fun resolveJpWord(
        s: String?,
        index: Int,
        kanaByWordOnly: Boolean = false,
        readingHint: String? = null,
    ): ResolvedWord? = withContext(Dispatchers.IO) {
        val text = s ?: return@withContext null
        resolveJpWordLookup(text, index, kanaByWordOnly, readingHint)
    }

    // Мини-карточка слова-ответа.
    var answerMiniCard by mutableStateOf<ResolvedWord?>(null)

    var kanjiResults by mutableStateOf<List<KanjiEntity>>(emptyList()); private set

    private var kanjiSearchJob: Job? = null

    /** Все вхождения слова с переводом; если осталось одно или ни одного — список пуст. */
    internal fun buildEntries(list: List<WordEntity>, originWord: String, originReading: String, originFirst: Boolean): List<ResolvedEntry> {
        val app = getApplication<Application>()
        val ru = uiLang == AppLanguage.RU
        fun isOrigin(e: WordEntity) = e.word == originWord && e.reading == originReading
        // Ranks easier levels first, from N5 at 0 to N1 at 4; any other level value gets 5 and
        // sorts last.
        fun lvRank(lv: String) = when (lv) { "N1" -> 4; "N2" -> 3; "N3" -> 2; "N4" -> 1; "N5" -> 0; else -> 5 }
        // Origin is sorted first so distinctBy keeps it over a same-key duplicate; takeIf then
        // yields an empty list when zero or one entry survives.
        return list
            .asSequence()
            // без перевода — отсекаем
            .filter { it.translationRu.isNotBlank() || it.translationEn.isNotBlank() }
            // дубли, у которых есть владелец, скрываем; само исходное слово остаётся всегда
            .filter { isOrigin(it) || DupMap.ownerOf(app, it.word, it.reading) == null }
            // исходное слово — первым, чтобы distinctBy оставил именно его
            .sortedWith(compareByDescending<WordEntity> { isOrigin(it) })
            .distinctBy { "${it.word}\u0001${it.reading}" }
            .map { it to entryPomet(app, it) }
            .toList()
            .takeIf { it.size > 1 }
            ?.sortedWith(
                compareBy<Pair<WordEntity, String?>> { if (originFirst && isOrigin(it.first)) 0 else 1 }
                    .thenBy { lvRank(it.first.level) }
                    .thenBy { it.first.word }
                    .thenBy { it.first.reading }
                    .thenBy { if (ru) it.first.translationRu else it.first.translationEn }
                    .thenByDescending { it.second == null }
            )
            ?.map { (e, pom) ->
                ResolvedEntry(e.word, e.reading, e.type, e.subtype, e.extra, e.pitchAccent,
                    e.translationRu, e.translationEn, e.level, pom,
                    origin = originFirst && isOrigin(e))
            }
            ?: emptyList()
    }

    // Помета вхождения: сперва диалектная, иначе первая известная из POMET_CODES.
    private fun entryPomet(ctx: Context, e: WordEntity): String? {
        val tags = e.type.split(' ') + WordTags.of(ctx, e.word, e.reading)
        // A dialect tag wins even when a POMET_CODES tag appears earlier in the list.
        return tags.firstOrNull { it in POMET_DIALECTS } ?: tags.firstOrNull { it in POMET_CODES }
    }

    // Открыть карточку по word+reading; если точной пары нет — по одному word.
    fun openWordEntry(word: String, reading: String, type: String) {
        // Only the first space-separated token of type selects the card kind.
        when (cardTypeFor(type.substringBefore(' '))) {
            "verb" -> (allVerbs.firstOrNull { it.infinitive == word && it.reading == reading }
                ?: allVerbs.firstOrNull { it.infinitive == word })?.let { openVerbCard(it) }
            "adjective" -> (allAdjectives.firstOrNull { it.kanji == word && it.reading == reading }
                ?: allAdjectives.firstOrNull { it.kanji == word })?.let { openAdjectiveCard(it) }
            else -> viewModelScope.launch {
                // Nouns need an exact word and reading match, with no fallback to word alone.
                val n = withContext(Dispatchers.IO) { wordDao.entryByWordReading(word, reading)?.toNoun() }
                if (n != null) openNounCard(n)
            }
        }
    }

    fun openAnswerEntry(word: String, reading: String, isQuestion: Boolean) {
        openEntryChoice(word, reading, isQuestion, onChoice = { answerMiniCard = it })
    }

    fun openEntryChoice(word: String, reading: String, isQuestion: Boolean = false,
                        onMissing: () -> Unit = {}, onChoice: (ResolvedWord) -> Unit) {
        viewModelScope.launch {
            val e = withContext(Dispatchers.IO) { wordDao.getByWordReading(word, reading) }
            when {
                e == null -> onMissing()
                else -> onChoice(canonicalize(ResolvedWord.from(e, isQuestion)))
            }
        }
    }

    // Мини-карточка в лекс-режиме; isQuestion — это слово самого вопроса.
    fun openLexMini(word: String, reading: String) {
        val q = lexQuestion ?: return
        // isQuestion is true only when both word and reading match the question; with no question,
        // nothing opens.
        openAnswerEntry(word, reading, word == q.word && reading == q.reading)
    }

    // Подменить дубль его владельцем из DupMap, если тот есть в словаре.
    internal suspend fun canonicalize(r: ResolvedWord): ResolvedWord {
        val t = DupMap.ownerOf(getApplication(), r.word, r.reading) ?: return r
        val e = wordDao.getByWordReading(t.first, t.second) ?: return r
        // Fields of r not listed here keep their values.
        return r.copy(word = e.word, reading = e.reading, ru = e.translationRu,
            en = e.translationEn, type = e.type, subtype = e.subtype,
            extra = e.extra, pitchAccent = e.pitchAccent)
    }

    fun openResolvedWord(r: ResolvedWord) { openWordByTypeKey(cardTypeFor(r.type), r.word) }

    // ownerKey — ключ DupMap, который разбирается на word и reading.
    fun openDupOwner(ownerKey: String) {
        val (main, reading) = DupMap.splitKey(ownerKey)
        viewModelScope.launch {
            val e = withContext(Dispatchers.IO) { DupOwnerLookup(this@QuizViewModel, main, reading)() } ?: return@launch
            openWordEntry(e.word, e.reading, e.type)
        }
    }

    // Поиск с задержкой 250 мс; предыдущий поиск отменяется.
    fun searchKanji(query: String) {
        // Whitespace runs collapse to single spaces, so "  ab   c " becomes "ab c".
        val q = Regex("\\s+").replace(query.trim(), " ")
        // The previous job is cancelled even for an empty query, so a pending search cannot
        // overwrite the cleared results.
        kanjiSearchJob?.cancel()
        if (q.isEmpty()) {
            kanjiResults = emptyList()
            return
        }
        // кана или иероглифы в запросе
        val isJp = q.any { (it >= '\u3040' && it < '\u3100') || (it >= '\u4e00' && it < '\ua000') }
        val qk = swapKana(q)
        // Only non-Japanese queries use FTS; if matchExpr gives null, the result is an empty list.
        val fts = if (!isJp) WordFtsSearch.matchExpr(q) else null
        kanjiSearchJob = viewModelScope.launch {
            // The delay runs inside the job, so a new call within 250 ms cancels this search
            // before any query runs.
            delay(250L)
            kanjiResults = withContext(Dispatchers.IO) {
                searchKanjiWords(isJp, q, qk, fts)
            }.map { it.toKanji() }
        }
    }

    /**
     * SharedPreferences — это простое хранилище на телефоне:
     * там можно оставить то, что должно жить дальше между запусками.
     */
    var nounBrowseAnyTag: String = ""
    var nounBrowseGen = 0
    var nounBrowseOffset = 0
    private var nounLoadMoreJob: Job? = null
    private val levelRankOrder: Map<String, Int> = STATS_LEVELS.withIndex().associate { it.value to it.index }
    private val browseSeedState: MutableState<Long> = mutableStateOf((1..1_000_000).random().toLong())
    private val recentWordsState: MutableState<List<SearchHistoryEntry>> = mutableStateOf(loadRecentWords())

    fun clearKanjiResults() {
        kanjiResults = emptyList()
    }

    fun browseKanji() {
        // Cancelling the previous browse keeps a slower, older result from overwriting a newer
        // one.
        kanjiSearchJob?.cancel()
        kanjiSearchJob = viewModelScope.launch {
            val words = withContext(Dispatchers.IO) {
                browseKanjiWords(this@QuizViewModel)
            }
            kanjiResults = words.map { it.toKanji() }
        }
    }

    /** Возвращает pos-теги для данной категории. */
    private fun posTokensFor(displayPos: String): List<String> = when (displayPos) {
        "Noun" -> listOf("n", "n-adv", "n-t", "n-suf", "n-pref", "n-pr", "adj-no")
        "Verb" -> listOf("v1", "v5", "v5r", "v5k", "v5s", "v5g", "v5b", "v5m", "v5n", "v5t", "v5u",
            "v5k-s", "v5u-s", "v5aru", "vk", "vs", "vs-i", "vs-s", "vi", "vt", "vz", "vn")
        "Auxiliary" -> listOf("aux", "aux-v", "aux-adj")
        "Adjective" -> listOf("adj-i", "adj-na", "adj-t", "adj-f", "adj-ku", "adj-shiku", "adj-nari", "adj-pn")
        "Adverb" -> listOf("adv", "adv-to")
        "Interjection" -> listOf("int")
        "Particle" -> listOf("prt")
        "Conjunction" -> listOf("conj")
        "Pronoun" -> listOf("pn")
        "Expression" -> listOf("exp")
        "Counter" -> listOf("ctr")
        "Numeral" -> listOf("num")
        "Prefix" -> listOf("pref")
        "Suffix" -> listOf("suf")
        else -> emptyList()
    }

    private fun setBrowseSeed(l: Long) {
        browseSeedState.value = l
    }

    val browseSeed: Long
        get() = browseSeedState.value

    /**
     * The seed is always in 1..1,000,000.
     */
    fun regenBrowseSeed() = setBrowseSeed((1..1_000_000).random().toLong())

    /** Фильтр «по части речи». */
    fun filterNounsByPos(displayPos: String) {
        val tokens = posTokensFor(displayPos)
        val anyTag = posAnyTag(displayPos)
        nounSearchJob?.cancel()
        nounLoadMoreJob?.cancel()
        // Each new filter bumps the generation and hands it to its load, so a load started under
        // an older filter always carries a smaller number than the current one.
        val gen = ++nounBrowseGen
        nounBrowseLevelMode = false
        // An unknown category has no tokens: results are cleared and the end flag is set, so
        // loadMoreNounBrowse stops at once.
        if (tokens.isEmpty()) {
            nounBrowseTokens = null
            nounBrowseAnyTag = ""
            nounBrowseEnd = true
            nounBrowseOffset = 0
            nounResults = emptyList()
            nounMatchCount = 0
            return
        }
        nounBrowseTokens = tokens
        nounBrowseAnyTag = anyTag
        nounBrowseOffset = 0
        nounBrowseEnd = false
        nounSearchJob = viewModelScope.launch {
            FilterNounsByPos(gen, this@QuizViewModel, tokens, anyTag)()
        }
    }

    /** Дополнительный тег для некоторых категорий. */
    private fun posAnyTag(displayPos: String?): String = when (displayPos) {
        "Counter" -> "ctr"
        else -> ""
    }

    /** Фильтр «только по уровню» (без pos). */
    fun filterNounsByLevel() {
        nounSearchJob?.cancel()
        nounLoadMoreJob?.cancel()
        val gen = ++nounBrowseGen
        nounBrowseTokens = null
        nounBrowseAnyTag = ""
        nounBrowseLevelMode = true
        nounBrowseOffset = 0
        nounBrowseEnd = false
        nounSearchJob = viewModelScope.launch {
            FilterNounsByLevel(gen, this@QuizViewModel)()
        }
    }

    /** Подгружает следующую страницу nouns по текущим фильтрам (level или POS). */
    fun loadMoreNounBrowse() {
        val level = nounBrowseLevelMode
        val tokens = nounBrowseTokens
        // Without a level mode or POS tokens no filter is active, so there is nothing to page
        // through.
        if (!level && tokens == null) return
        if (nounBrowseEnd) return
        // Only one page load runs at a time, and none starts while the first page of a filter is
        // still loading, so the same offset is not requested twice.
        if (nounLoadMoreJob?.isActive == true) return
        if (nounSearchJob?.isActive == true) return
        val gen = nounBrowseGen
        val offset = nounBrowseOffset
        nounLoadMoreJob = viewModelScope.launch {
            loadMoreNounBrowseResults(gen, level, offset, tokens)
        }
    }

    /** Сортирует по совпадению с запросом, затем по длине кандзи и перевода, затем по уровню. */
    private fun rankNouns(
        items: List<NounEntity>,
        q: String,
        qk: String,
    ): List<NounEntity> {
        // Values are lowercased before textScore, so both queries are lowercased here to compare
        // like with like.
        val source = q.lowercase()
        val source2 = qk.lowercase()
        return items.sortedWith(
            compareBy(
                { score(source, source2, it) },
                { it.kanji.length },
                { it.translationRu.length },
                { levelRankOrder[it.jlptLevel] ?: 9 },
            )
        )
    }

    private fun score(q: String, qk: String, entity: NounEntity): Int {
        // A lower score is a better match, so the best field decides the rank.
        return minOf(
            fieldScore(q, qk, entity.kanji),
            fieldScore(q, qk, entity.reading),
            translationScore(q, qk, entity.translationRu),
            translationScore(q, qk, entity.translationEn),
        )
    }

    private fun fieldScore(q: String, qk: String, value: String): Int {
        return textScore(q, qk, value.lowercase())
    }

    private fun translationScore(q: String, qk: String, value: String): Int {
        var best = textScore(q, qk, value.lowercase())
        // Each part of a list-like translation is scored alone. For "cat; kitty" and query
        // "kitty", the whole string scores 2 (substring) but the part "kitty" scores 0.
        value.split(',', ';', '/', '；', '，', '、', '·').forEach { part ->
            best = minOf(best, textScore(q, qk, part.trim().lowercase()))
        }
        return best
    }

    /** 0 — точное совпадение, 1 — начало строки, 2 — подстрока, 9 — нет совпадения. */
    private fun textScore(
        q: String,
        qk: String,
        value: String,
    ): Int {
        return when {
            value == q || value == qk -> 0
            value.startsWith(q) || value.startsWith(qk) -> 1
            // An empty query matches any value through startsWith, so every entry then scores at
            // most 1.
            q in value || qk in value -> 2
            else -> 9
        }
    }

    private fun swapKana(input: String): String {
        return KanaRomaji.swapKana(input)
    }

    private fun setRecentWords(list1: List<SearchHistoryEntry>) {
        recentWordsState.value = list1
    }

    val recentWords: List<SearchHistoryEntry>
        get() = recentWordsState.value

    private fun loadRecentWords(): List<SearchHistoryEntry> {
        val raw = prefs.getString("recent_words", null) ?: return emptyList()
        return raw
            .split("\u0002")
            .mapNotNull { row ->
                val parts = row.split("\u0001")
                if (parts.size == 6)
                    SearchHistoryEntry(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5])
                else null
            }
    }

    private fun saveRecentWords() {
        val encoded = recentWords.joinToString("\u0002") { entry ->
            listOf(entry.type, entry.key, entry.reading, entry.level, entry.ru, entry.en)
                .joinToString("\u0001")
        }
        prefs.edit().putString("recent_words", encoded).apply()
    }

    private fun recordCardOpen(type: String, key: String, reading: String, level: String, ru: String, en: String) {
        // The opened card goes first, any older entry with the same type and key is removed, and
        // the list is capped at 50.
        val updated = listOf(SearchHistoryEntry(type, key, reading, level, ru, en))
            .plus(recentWords.filterNot { it.type == type && it.key == key })
            .take(50)
        setRecentWords(updated)
        saveRecentWords()
    }


    fun clearRecentWords() {
        setRecentWords(emptyList())
        prefs.edit().remove("recent_words").apply()
    }

    fun openWordByTypeKey(type: String, key: String) {
        when (type) {
            "kanji" -> openKanjiCard(key)
            "verb" -> allVerbs.firstOrNull { it.infinitive == key }?.let { openVerbCard(it) }
            "noun" -> viewModelScope.launch {
                // A missing noun opens no card.
                val entity = withContext(Dispatchers.IO) { nounForKey(key) }
                entity?.let { openNounCard(it) }
            }
            else -> allAdjectives.firstOrNull { it.kanji == key }?.let { openAdjectiveCard(it) }
        }
    }


    fun verbPairEntity(from: VerbEntity): VerbEntity? {
        val pair = from.pairWord
        if (pair.isBlank()) return null
        val candidates = allVerbs.filter { it.infinitive == pair }
        // No candidates gives null, and one candidate is returned as is. With several, prefer the
        // one that names this verb as its pair, then one with a different transitivity, else the
        // first.
        if (candidates.size <= 1) return candidates.firstOrNull()
        return candidates.firstOrNull { it.pairWord == from.infinitive }
            ?: candidates.firstOrNull { it.transitivity.isNotBlank() && it.transitivity != from.transitivity }
            ?: candidates.first()
    }

    fun openVerbCard(entity: VerbEntity) {
        recordCardOpen("verb", entity.infinitive, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        val conj = VerbGenerator.conjugate(entity)
        // Clearing first and setting after 60 ms makes the state pass through null, so observers
        // see the old card close before the new one opens.
        if (selectedVerbForCard != null) {
            selectedVerbForCard = null
            viewModelScope.launch {
                delay(60)
                selectedVerbForCard = conj
            }
        } else {
            selectedVerbForCard = conj
        }
    }

    /** Closes the verb card; if cards are on the stack, shows the previous one instead. */
    fun closeVerbCard() {
        // A non-empty stack keeps some card on screen, so this only reaches null when nothing is
        // left to go back to.
        if (!popWordCard()) selectedVerbForCard = null
    }

    // ── Stack of recently opened word cards (verb, adjective or noun), up to 10.
    private val wordCardStack = ArrayDeque<Any>()

    /** Pushes the currently visible word card (if any) onto the stack. */
    private fun pushCurrentWordCard(): Boolean {
        // Only one card is expected to be visible; if several are set, verb wins over adjective
        // over noun, and the others are cleared unsaved.
        val cur: Any = when {
            selectedVerbForCard != null -> selectedVerbForCard!!
            selectedAdjectiveForCard != null -> selectedAdjectiveForCard!!
            selectedNounForCard != null -> selectedNounForCard!!
            else -> return false
        }
        wordCardStack.addLast(cur)
        // Caps the stack at 10 by dropping the oldest entries, so an 11th push loses the first
        // card opened.
        while (wordCardStack.size > 10) wordCardStack.removeFirst()
        selectedVerbForCard = null
        selectedAdjectiveForCard = null
        selectedNounForCard = null
        return true
    }

    /** Opens a word from inside an open card: the current card goes onto the
     *  stack, so closing the new card returns to it. */
    fun openWordFromCard(type: String, key: String) {
        // With no card visible there is nothing to push and no close to wait for, so the word
        // opens at once.
        if (!pushCurrentWordCard()) { openWordByTypeKey(type, key); return }
        viewModelScope.launch {
            delay(60)
            openWordByTypeKey(type, key)
        }
    }

    /** Opens a verb from inside an open card, keeping the current card on the stack. */
    fun openVerbFromCard(entity: VerbEntity) {
        // The 60 ms wait matches the gap used when switching cards, after the push has cleared
        // every card.
        if (!pushCurrentWordCard()) { openVerbCard(entity); return }
        viewModelScope.launch {
            delay(60)
            openVerbCard(entity)
        }
    }

    /** Tries to show the previous card from the stack. False if empty. */
    private fun popWordCard(): Boolean {
        if (wordCardStack.isEmpty()) return false
        val prev = wordCardStack.removeLast()
        selectedVerbForCard = null; selectedAdjectiveForCard = null; selectedNounForCard = null
        // The removal happens now but the card reappears only after 60 ms, so callers get true
        // before anything is shown.
        viewModelScope.launch {
            when (prev) {
                is VerbConjugation      -> { delay(60); selectedVerbForCard = prev }
                is AdjectiveConjugation -> { delay(60); selectedAdjectiveForCard = prev }
                is NounEntity           -> { delay(60); selectedNounForCard = prev }
            }
        }
        return true
    }

    /**
     * Leaves the visible card as it is; only the way back is forgotten.
     */
    fun clearWordCardStack() { wordCardStack.clear() }

    /** Opens the verb card for the current quiz question. */
    fun openCurrentVerbCard() {
        // Opens without pushing onto the stack and without the 60 ms gap.
        currentConjugation?.let { selectedVerbForCard = it }
    }

    /** After the check, opens the card for the answer: the kanji entry if the
     *  prompt has kanji (e.g. 食べる), otherwise the verb or adjective card. */
    fun openCurrentCard() {
        // Before the check the answer must stay hidden, so nothing opens and the prompt is not
        // marked as peeked.
        if (!isChecked) return
        val k = quizPromptKanji
        if (k.isNotBlank()) {
            // Word with kanji → open the entry for the expected word/reading.
            val word = k
            // A prompt without a separate reading uses the kanji itself as the reading.
            val reading = quizPromptReading.ifBlank { k }
            openAnswerEntry(word, reading, isQuestion = true)
        } else {
            // Without kanji (kana-only verb/adjective) → the verb/adjective card.
            when (currentQuizKind) {
                QuizKind.VERB      -> currentConjugation?.let { selectedVerbForCard = it }
                QuizKind.ADJECTIVE -> currentAdjConjugation?.let { selectedAdjectiveForCard = it }
            }
        }
        // The card is open, so mark the quiz prompt as peeked.
        quizPeeked = true
    }

    /** Open conjugated adjective card */
    fun openAdjectiveCard(entity: AdjectiveEntity) {
        recordCardOpen("adjective", entity.kanji, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        val conj = AdjectiveGenerator.conjugate(entity)
        if (selectedAdjectiveForCard != null) {
            selectedAdjectiveForCard = null
            viewModelScope.launch {
                delay(60)
                selectedAdjectiveForCard = conj
            }
        } else {
            selectedAdjectiveForCard = conj
        }
    }

    fun closeAdjectiveCard() {
        if (!popWordCard()) selectedAdjectiveForCard = null
    }

    fun openNounCard(entity: NounEntity) {
        recordCardOpen("noun", entity.kanji, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        if (selectedNounForCard != null) {
            selectedNounForCard = null
            viewModelScope.launch {
                delay(60)
                selectedNounForCard = entity
            }
        } else {
            selectedNounForCard = entity
        }
    }

    fun closeNounCard() {
        if (!popWordCard()) selectedNounForCard = null
    }

    /** Card info for one part of a kanji in the breakdown.
     *
     *  Order:
     *   1. the part is a radical in its key form → the radical's card
     *   2. the part is a radical form or stroke from `RadicalForms` → the form's card
     *   3. the part is a kanji in [known] → its own card with readings
     *  Otherwise null.
     *
     *  [known] maps characters to the user's words. [forceRadical] opens that
     *  radical form's card directly, skipping the radical and word lookups. */
    fun partInfoFor(
        ch: String,
        known: Map<String, WordEntity>,
        forceRadical: RadicalForm? = null,
    ): KanjiPartInfo? {
        // With forceRadical set, ownRadical stays null, so step 1 and the word lookup in step 3
        // never apply.
        val form = forceRadical ?: RadicalForms.of(ch)
        // The radical for this char, or the radical the form belongs to.
        val ownRadical = if (forceRadical != null) null
            else Radicals.of(ch) ?: form?.parent?.takeIf { it.isNotEmpty() }?.let { Radicals.byChar[it] }
        // 1) the part is the radical itself, in its key form.
        if (ownRadical != null && ownRadical.char == ch) {
            return KanjiPartInfo(
                ch = ch, kind = KanjiPartKind.RADICAL_KEY,
                nameJp = ownRadical.nameJp, ru = ownRadical.ru, en = ownRadical.en,
                posRu = ownRadical.posRu, posEn = ownRadical.posEn,
                openTarget = if (ch in known) ch else "",
                radicalNumber = ownRadical.number, radicalStrokes = radicalStrokesOf(ownRadical.char),
                isStroke = ownRadical.stroke,
            )
        }
        // 2) a radical form or stroke; links to its parent when that is in [known].
        if (form != null) {
            // A form whose parent is not a known radical gets number 0 and strokes 0.
            val asRadical = ownRadical ?: Radicals.byChar[form.parent]
            return KanjiPartInfo(
                ch = ch,
                kind = if (form.stroke) KanjiPartKind.STROKE else KanjiPartKind.RADICAL,
                nameJp = form.nameJp, ru = form.ru, en = form.en,
                posRu = form.posRu, posEn = form.posEn,
                parent = form.parent,
                openTarget = form.parent.takeIf { it.isNotEmpty() && it in known } ?: "",
                radicalNumber = asRadical?.number ?: 0,
                radicalStrokes = asRadical?.let { radicalStrokesOf(it.char) } ?: 0,
                isStroke = form.stroke,
            )
        }
        // 3) a kanji we know → its own card with its readings.
        (if (forceRadical == null) known[ch] else null)?.let { w ->
            val readings = listOf(w.reading, w.reading2).filter { it.isNotBlank() }.joinToString("  ")
            return KanjiPartInfo(
                ch = ch, kind = KanjiPartKind.OWN_CARD,
                ru = w.translationRu, en = w.translationEn,
                reading = readings,
                openTarget = ch,
            )
        }
        return null
    }

    /** Stroke count of a radical char, read once from the radical-kanji asset.
     *  0 when absent. */
    private var radicalStrokeCache: Map<String, Int>? = null
    private fun radicalStrokesOf(char: String): Int {
        // The asset is read on the first call only; the map is kept for the life of this
        // ViewModel.
        val map = radicalStrokeCache ?: run {
            // Only the first value of each asset entry is kept, as the stroke count.
            val m = readRadicalKanjiAsset().mapValues { it.value.first }
            radicalStrokeCache = m
            m
        }
        return map[char] ?: 0
    }

    // ── Reference lists ──────────────────────────────────────────────
    var referenceRadicals by mutableStateOf<List<RadicalEntry>>(emptyList())
        private set
    var referenceCounters by mutableStateOf<List<CounterSection>>(emptyList())
        private set

    private var referencesLoaded: Boolean = false

    var radicalArticleRequest: Int? by mutableStateOf(null)
    var particleArticleRequest: String? by mutableStateOf(null)
    var onoArticleRequest: String? by mutableStateOf(null)
    var keigoArticleRequest: String? by mutableStateOf(null)
    var ijiArticleRequest: String? by mutableStateOf(null)
    var waseiArticleRequest: String? by mutableStateOf(null)
    var abbrArticleRequest: String? by mutableStateOf(null)
    var yojiArticleRequest: String? by mutableStateOf(null)

    var selectedKanjiForCard: KanjiCardData? by mutableStateOf(null)
        private set

    // Справочники строятся один раз, пока их не сбросят через resetReferences().
    fun loadReferences() {
        if (referencesLoaded) return
        // The flag is set before the launch, so a repeat call during a build does not start a
        // second one. A failed build still leaves it set.
        referencesLoaded = true
        viewModelScope.launch {
            val radicals = withContext(Dispatchers.IO) { buildRadicalTable() }
            val counters = withContext(Dispatchers.IO) { buildCounterSections() }
            // Both results are assigned together, only after both builds finish.
            referenceRadicals = radicals
            referenceCounters = counters
        }
    }

    internal suspend fun buildRadicalTable(): List<RadicalEntry> {
        val knownKanji = wordDao.allKanjiChars().toHashSet()
        val radicalKanji = readRadicalKanjiAsset()
        // A radical missing from the asset gets number 0 and an empty kanji list.
        return Radicals.list.map { radical ->
            val (number, kanji) = radicalKanji[radical.char] ?: (0 to "")
            // Оставляем только кандзи, которые есть в словаре.
            val present = kanji.filter { knownKanji.contains(it.toString()) }.map { it.toString() }
            RadicalEntry(radical, number, present, knownKanji.contains(radical.char))
        }
    }

    // Строки вида «ключ\tчисло\tкандзи»; строки с # и пустые пропускаются.
    private fun readRadicalKanjiAsset(): Map<String, Pair<Int, String>> =
        try {
            getApplication<Application>().assets.open("radical_kanji.csv")
                .bufferedReader(Charsets.UTF_8)
                .use { reader ->
                    reader.lineSequence()
                        .filterNot { it.startsWith("#") || it.isBlank() }
                        .mapNotNull { line ->
                            val parts = line.split('\t')
                            // Rows with fewer than three tab-separated fields are dropped. A
                            // non-numeric number becomes 0, and for a duplicate key the later row
                            // wins.
                            if (parts.size < 3) null
                            else parts[0] to ((parts[1].toIntOrNull() ?: 0) to parts[2])
                        }
                        .toMap()
                }
        } catch (e: Exception) {
            // Any read failure yields an empty map, so every radical is built with number 0 and no
            // kanji.
            Log.w("JCoreRadicals", "radical_kanji.csv не прочитан: " + e.message)
            emptyMap()
        }

    fun resetReferences() {
        // This only clears the flag; the existing tables stay until the next loadReferences()
        // rebuilds them.
        referencesLoaded = false
    }

    internal suspend fun buildCounterSections(): List<CounterSection> {
        // Splits on both the ASCII and the full-width semicolon.
        fun bySemicolon(s: String): List<String> =
            s.split(';', '；').map { it.trim() }.filter { it.isNotEmpty() }

        fun counterSense(s: String): String? =
            bySemicolon(s).firstOrNull { AnswerCheck.isCounterSense(it) }

        fun anySense(s: String): String = bySemicolon(s).firstOrNull() ?: ""

        val byWord = LinkedHashMap<String, CounterEntry>()
        for (entity in wordDao.counterCandidates()) {
            val ru = counterSense(entity.translationRu)
            val en = counterSense(entity.translationEn)
            val tags = entity.type.split(" ")
            val taggedCounter = "ctr" in tags
            // `&&` binds tighter than `||`. An entry is skipped when it has no counter sense and
            // no "ctr" tag, starts with a numeral, or is tagged "ling" or "prt".
            if (ru == null && en == null && !taggedCounter ||
                entity.word.firstOrNull() in COUNTER_NUMERALS ||
                "ling" in tags ||
                "prt" in tags
            ) continue
            val entry = CounterEntry(
                entity.word,
                entity.reading,
                ru ?: anySense(entity.translationRu),
                en ?: anySense(entity.translationEn),
                entity.level,
                entity.pitchAccent
            )
            val existing = byWord[entity.word]
            // Уже найденную счётную запись не заменяем; без счётного значения не заменяем никакую.
            val existingIsCounter = existing != null &&
                    AnswerCheck.isCounterSense(existing.senseRu + " " + existing.senseEn)
            if (existing != null && (existingIsCounter || ru == null && en == null)) continue
            byWord[entity.word] = entry
        }
        for (counter in Counters.curated) {
            // Curated counters only fill gaps and never replace dictionary entries.
            if (!byWord.containsKey(counter.word)) {
                byWord[counter.word] =
                    CounterEntry(counter.word, counter.reading, counter.ru, counter.en, counter.level)
            }
        }
        for ((word, senses) in Counters.senseOverrides) {
            // Overrides apply only to words already collected.
            val existing = byWord[word] ?: continue
            byWord[word] = existing.copy(senseRu = senses.first, senseEn = senses.second)
        }
        val ordered = LinkedHashSet(Counters.ordered)
        val sections = Counters.groups.mapNotNull { group ->
            val entries = group.items.mapNotNull { byWord[it] }
            // Groups with no collected words are left out.
            if (entries.isEmpty()) null else CounterSection(group.ru, group.en, entries)
        }
        val rest = byWord.values.filter { !ordered.contains(it.word) }
        // The "Other" section is added only when some word is outside Counters.ordered.
        if (rest.isEmpty()) return sections
        return sections + CounterSection("Прочие", "Other", rest)
    }

    // Selected test levels, saved to the preferences on every change.

    // Kanji card stack: back history (LIFO) plus currently visible card
    // (selectedKanjiForCard holds the current card, kanjiCardStack holds history)
    private val kanjiCardStack: ArrayDeque<KanjiCardData> = ArrayDeque()

    // Looks up the readings of every distinct ideograph in the given words, querying in chunks of 500.
    internal suspend fun kanjiReadings(list1: List<WordEntity>): Map<Char, List<KanjiReadingSplit.Reading>> {
        val kanji = list1.asSequence()
            .flatMap { it.word.asSequence() }
            .filter { isIdeograph(it) }
            .distinct()
            .map { it.toString() }
            .toList()
        if (kanji.isEmpty()) return emptyMap()
        val map = HashMap<Char, List<KanjiReadingSplit.Reading>>(kanji.size)
        // Chunking bounds the keys passed per query; e.g. 1,200 distinct ideographs give three
        // queries of 500, 500 and 200.
        for (chunk in kanji.chunked(500)) {
            for (entity in wordDao.kanjiRowsIn(chunk)) {
                val first = entity.word.firstOrNull() ?: continue
                // The map is keyed only by the row's first character, and reading2's entries
                // follow reading's.
                map[first] = KanjiReadingSplit.parse(entity.reading) + KanjiReadingSplit.parse(entity.reading2)
            }
        }
        return map
    }

    // Opens the kanji card for a single kanji character. The data is loaded in the background;
    // a card that is already shown goes onto the history stack (at most 10 entries), and the
    // card is cleared for 60 ms before the new one is shown.
    fun openKanjiCard(char: String) {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) { loadKanjiCard(this@QuizViewModel, char) }
            recordCardOpen(
                type = "kanji",
                key = char,
                reading = data.entity?.kunyomi?.takeIf { it.isNotBlank() } ?: (data.entity?.onyomi ?: ""),
                level = data.entity?.jlptLevel ?: "",
                ru = data.entity?.meaningRu ?: "",
                en = data.entity?.meaningEn ?: ""
            )
            val current = selectedKanjiForCard
            if (current != null) {
                kanjiCardStack.addLast(current)
                // The history keeps at most 10 cards. The oldest is dropped from the front, while
                // back navigation pops from the end.
                while (kanjiCardStack.size > 10) kanjiCardStack.removeFirst()
                selectedKanjiForCard = null
                // The card stays null for 60 ms so observers see it closed before the next card is
                // set.
                delay(60)
            }
            selectedKanjiForCard = data
        }
    }

    // Shows the previous card from the history, or closes the card when there is none.
    fun closeKanjiCard() {
        val previous = if (kanjiCardStack.isNotEmpty()) kanjiCardStack.removeLast() else null
        if (previous != null) {
            viewModelScope.launch {
                selectedKanjiForCard = null
                // The same close-then-show pause as in openKanjiCard, so going back looks like
                // opening a card.
                delay(60)
                selectedKanjiForCard = previous
            }
        } else {
            selectedKanjiForCard = null
        }
    }

    fun clearKanjiCardStack() {
        kanjiCardStack.clear()
    }

    var quizReviewOnly: Boolean by mutableStateOf(value = prefs.getBoolean("quiz_review_only", true))
        private set

    var quizFavStatus: String by mutableStateOf(prefs.getString("quiz_fav_status", "plus") ?: "plus")
        private set

    fun changeQuizFavStatus(status: String) {
        quizFavStatus = status
        prefs.edit().putString("quiz_fav_status", status).apply()
        // The favorites status only filters questions in review mode, so other modes need no
        // reload.
        if (quizReviewOnly) loadNextQuestion()
    }

    fun toggleQuizReviewOnly() {
        quizReviewOnly = !quizReviewOnly
        // Leaving review mode with nothing selected falls back to N5, so a level quiz always has a
        // level.
        if (quizReviewOnly) testSelectedLevels.clear()
        else if (testSelectedLevels.isEmpty()) testSelectedLevels.add("N5")
        prefs.edit()
            .putBoolean("quiz_review_only", quizReviewOnly)
            .putStringSet("quiz_levels", testSelectedLevels.toSet())
            .apply()
        loadNextQuestion()
    }

    fun toggleTestLevel(level: String) {
        // In review mode a level click leaves review mode and selects only that level;
        // otherwise the level is toggled, keeping at least one level selected.
        if (quizReviewOnly) {
            quizReviewOnly = false
            testSelectedLevels.clear()
            testSelectedLevels.add(level)
        } else {
            // The last selected level is never removed, so outside review mode the list is never
            // empty.
            if (testSelectedLevels.contains(level)) { if (testSelectedLevels.size > 1) testSelectedLevels.remove(level) } else testSelectedLevels.add(level)
        }
        prefs.edit()
            .putStringSet("quiz_levels", testSelectedLevels.toSet())
            .putBoolean("quiz_review_only", quizReviewOnly)
            .apply()
        loadNextQuestion()
    }

    fun changeQuizMode(mode: QuizMode) {
        quizMode = mode
        prefs.edit().putString("quiz_mode", mode.name).apply()
        loadNextQuestion()
    }

    var quizPeeked: Boolean by mutableStateOf(value = false)
        private set

    var quizNoWords: Boolean by mutableStateOf(value = false)
        private set

    // Strict check for Quiz-favorites: item exists in FAVORITES and is in the chosen list ("all" accepts any)
    private fun conjServableInQuizFavList(model: QuizViewModel, s: String, s1: String): Boolean {
        // A missing favorite is rejected even when the status is "all".
        val favorite = model.favorites.firstOrNull { it.itemType == s && it.itemKey == s1 } ?: return false
        return model.quizFavStatus == "all" || model.inFavList(favorite, model.quizFavStatus)
    }

    // In review mode only the Quiz-favorites check counts; otherwise an item without a JLPT level
    // is allowed only when some favorite key ends with it.
    private fun conjServableAllowed(model: QuizViewModel, s: String, s1: String, s2: String): Boolean {
        if (model.quizReviewOnly) return conjServableInQuizFavList(model, s, s1)
        // A level-less item is served only if some favorite key ends with "|" followed by its key.
        if (s2.isBlank()) return model.favoriteKeys.any { it.endsWith("|$s1") }
        return true
    }
    private fun conjServable(type: String, key: String): Boolean =
        if (type == "verb") {
            // A verb also needs forms available for its reading. Adjectives have no such check.
            allVerbs.any { it.infinitive == key && conjServableAllowed(this, "verb", it.infinitive, it.jlptLevel) && verbFormsAvailable(it.reading) }
        } else {
            allAdjectives.any { it.kanji == key && conjServableAllowed(this, "adjective", it.kanji, it.jlptLevel) }
        }

    // ── Language ───────────────────────────────────────────────────────────────


    fun loadNextQuestion() {
        viewModelScope.launch {
            // Selected levels; N5 when none are selected.
            val levels = if (testSelectedLevels.isEmpty()) listOf("N5") else testSelectedLevels
            // Never show the same word back-to-back, in any pick order.
            val prevKey = currentConjugation?.entity?.infinitive ?: currentAdjConjugation?.entity?.kanji
            fun usable(type: String, key: String) = key != prevKey && conjServable(type, key)

            suspend fun drawVerb(favUnfav: Int, ru: Boolean, levels: List<String>): VerbEntity? =
                withContext(Dispatchers.IO) { this@QuizViewModel.drawVerb(favUnfav, ru, levels) }

            suspend fun drawAdj(favUnfav: Int, ru: Boolean, levels: List<String>): AdjectiveEntity? =
                withContext(Dispatchers.IO) { this@QuizViewModel.drawAdj(favUnfav, ru, levels) }

            /** Draws up to four verbs, skipping the previous word and verbs without available forms;
             *  an empty draw gives null. After that, one more draw is taken as is. */
            suspend fun pickVerb(favUnfav: Int, ru: Boolean, levels: List<String>): VerbEntity? {
                repeat(4) {
                    // An empty draw means nothing matches the filters, so retrying cannot help and
                    // null is returned at once.
                    val v = drawVerb(favUnfav, ru, levels) ?: return null
                    if (v.infinitive != prevKey && verbFormsAvailable(v.reading)) return v
                }
                // After four rejected draws this fifth draw is returned unchecked. It may repeat
                // the previous word or lack forms, but a small pool still yields a question
                // instead of the empty state.
                return drawVerb(favUnfav, ru, levels)
            }

            /** Draws up to four adjectives, skipping the previous word; then one more draw as is. */
            suspend fun pickAdj(favUnfav: Int, ru: Boolean, levels: List<String>): AdjectiveEntity? {
                repeat(4) {
                    val a = drawAdj(favUnfav, ru, levels) ?: return null
                    if (a.kanji != prevKey) return a
                }
                return drawAdj(favUnfav, ru, levels)
            }

            fun noWords() {
                currentConjugation = null
                currentAdjConjugation = null
                quizNoWords = true
            }

            fun showVerb(v: VerbEntity) {
                currentQuizKind = QuizKind.VERB
                currentConjugation = VerbGenerator.conjugate(v)
                // Clearing the adjective side keeps prevKey unambiguous on the next call.
                currentAdjConjugation = null
                currentFormType = randomVerbForm(v)
                if (quizMode == QuizMode.CLOZE) applyClozeVerb()
            }

            fun showAdj(a: AdjectiveEntity) {
                currentQuizKind = QuizKind.ADJECTIVE
                currentAdjConjugation = AdjectiveGenerator.conjugate(a)
                currentConjugation = null
                currentAdjFormType = randomAdjForm()
                if (quizMode == QuizMode.CLOZE) applyClozeAdj()
            }

            // Reset the per-question UI state before the next word loads.
            userAnswer = ""; isChecked = false; quizSkipped = false; quizMistake = null
            markShown("conj"); quizPeeked = false; quizNoWords = false; clozeSentence = null

            // 1. SRS-due conjugation item, else a ripe lapse; only while the SRS queue is on.
            val pick = if (srsQueueOn) {
                val now = System.currentTimeMillis()
                val due = withContext(Dispatchers.IO) { dueWords(now) }
                // Due items are tried first. Ripe lapses are consulted only when no due item
                // passes usable().
                due.firstOrNull { usable(it.itemType, it.itemKey) }?.let { it.itemType to it.itemKey }
                    ?: ripeLapses(false).firstOrNull { (type, key) -> usable(type, key) }
            } else null
            if (pick != null) {
                val (type, key) = pick
                if (type == "verb") showVerb(allVerbs.first { it.infinitive == key })
                else showAdj(allAdjectives.first { it.kanji == key })
                // A scheduled item replaces the random pick for this question.
                return@launch
            }

            // 2. Fall back to a random pick from the selected pool.
            // Balanced 50/50 between verbs and adjectives whenever both are selected; in
            // review-only mode with both selected, an empty draw falls back to the other kind.
            val both = quizWordTypes.contains(WordType.VERBS) && quizWordTypes.contains(WordType.ADJECTIVES)
            val drawVerb = when {
                // This gives an even chance: 0 draws a verb and 1 draws an adjective.
                both -> (0..1).random() == 0
                quizWordTypes.contains(WordType.ADJECTIVES) -> false
                else -> true
            }
            val ru = uiLang == AppLanguage.RU
            // 1 when any favorite status is allowed, otherwise 0.
            val favUnfav = if (quizFavStatus == "all") 1 else 0  // "all" = any favorite status
            if (!drawVerb) {
                pickAdj(favUnfav, ru, levels)?.let { showAdj(it); return@launch }
                // No eligible adjective: only review-only mode with both kinds selected
                // falls back to verbs; otherwise show the empty state.
                if (!quizReviewOnly || !both) { noWords(); return@launch }
                pickVerb(favUnfav, ru, levels)?.let { showVerb(it) } ?: noWords()
            } else {
                pickVerb(favUnfav, ru, levels)?.let { showVerb(it); return@launch }
                if (!quizReviewOnly || !both) { noWords(); return@launch }
                pickAdj(favUnfav, ru, levels)?.let { showAdj(it) } ?: noWords()
            }
        }
    }

    // ── Язык интерфейса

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
        if (!MorphAnalyzer.isReady) { warmUpMorph(); return null }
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
        isCorrect = false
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

    private fun getAdjAnswer(c: AdjectiveConjugation, f: QuizAdjFormType): String = answerFor(c, f)

    /** ** Журнал тестов ** */
    var testLog by mutableStateOf(loadTestLog())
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

    /** The part-of-speech chip chosen in the dictionary's filter row (null = all). */
    var wordClassFilter by mutableStateOf<String?>(null)

    var readerHwField by mutableStateOf<QuizHwField?>(null)

    var disputeRequest by mutableStateOf<DisputeRequest?>(null)

    var disputedAt by mutableStateOf(
        prefs.getString("test_log_disputed", "").orEmpty().split(",").mapNotNull { it.toLongOrNull() }.toSet())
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
        val s = testLog.joinToString("\u0002") { formatSavedEntry(it) }
        prefs.edit().putString("test_log", s).apply()
    }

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
    val currentCorrectAnswer: String get() {
        return when (currentQuizKind) {
            QuizKind.VERB -> {
                val conj = currentConjugation ?: return ""
                getCorrectAnswer(conj) ?: ""
            }
            QuizKind.ADJECTIVE -> {
                val conj = currentAdjConjugation ?: return ""
                getAdjAnswer(conj, currentAdjFormType) ?: ""
            }
        }
    }

    /**
     * Spaces are stripped from the answer before it fills every "＿＿＿" in the sentence. With no
     * question, the blank becomes empty.
     */
    val clozeFilledSentence: String
        get() {
            val sentence = clozeSentence ?: return ""
            val answer = currentCorrectAnswer.replace(" ", "")
            return sentence.replace("＿＿＿", answer)
        }

    val quizHasQuestion: Boolean
        get() = (currentQuizKind == QuizKind.VERB && currentConjugation != null) ||
                (currentQuizKind == QuizKind.ADJECTIVE && currentAdjConjugation != null)

    val quizPromptKanji: String
        get() = when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.entity?.infinitive.orEmpty()
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.kanji.orEmpty()
        }

    val quizPromptReading: String
        get() = when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.entity?.reading.orEmpty()
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.reading.orEmpty()
        }

    val quizPromptTranslationRu: String
        get() = when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.entity?.translationRu.orEmpty()
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.translationRu.orEmpty()
        }

    val quizPromptTranslationEn: String
        get() = when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.entity?.translationEn.orEmpty()
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.translationEn.orEmpty()
        }

    fun quizFormLabel(lang: AppLanguage): String = when (currentQuizKind) {
        QuizKind.VERB -> currentFormType.label(lang)
        QuizKind.ADJECTIVE -> currentAdjFormType.label(lang)
    }

    fun quizFormHint(lang: AppLanguage): String = when (currentQuizKind) {
        QuizKind.VERB -> currentFormType.hint(lang)
        QuizKind.ADJECTIVE -> currentAdjFormType.hint(lang)
    }

    val quizFormRule: String
        get() = when (currentQuizKind) {
            QuizKind.VERB -> currentConjugation?.let { verbRule(it.entity.group, it.entity.infinitive, currentFormType) }.orEmpty()
            QuizKind.ADJECTIVE -> currentAdjConjugation?.let { adjRule(it.entity.type, currentAdjFormType) }.orEmpty()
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

    /**
     * Group 1 gives U-verb rules, 2 gives RU-verb rules, and any other group gives the する/来る
     * forms. lastKana only matters for TE, TA and CAUS_PASSIVE. A null or unlisted ending shows
     * every ending.
     */
    private fun verbRuleRegular(group: Int, lastKana: Char?, f: QuizFormType): String = when (f) {
        QuizFormType.TE -> when (group) {
            1 -> "U-глагол: " + when (lastKana) {
                'う', 'つ', 'る' -> "[Основа без う/つ/る] + って"
                'む', 'ぶ', 'ぬ' -> "[Основа без む/ぶ/ぬ] + んで"
                'く' -> "[Основа без く] + いて"
                'ぐ' -> "[Основа без ぐ] + いで"
                'す' -> "[Основа без す] + して"
                else -> "って / んで / いて / いで / して"
            }
            2 -> "RU-глагол: [Основа без る] + て"
            else -> "する → して / 来る → 来て"
        }
        QuizFormType.TA -> when (group) {
            1 -> "U-глагол: " + when (lastKana) {
                'う', 'つ', 'る' -> "[Основа без う/つ/る] + った"
                'む', 'ぶ', 'ぬ' -> "[Основа без む/ぶ/ぬ] + んだ"
                'く' -> "[Основа без く] + いた"
                'ぐ' -> "[Основа без ぐ] + いだ"
                'す' -> "[Основа без す] + した"
                else -> "った / んだ / いた / いだ / した"
            }
            2 -> "RU-глагол: [Основа без る] + た"
            else -> "する → した / 来る → 来た"
        }
        QuizFormType.MASU -> when (group) {
            1 -> "U-глагол: [Основа на i] + ます"
            2 -> "RU-глагол: [Основа без る] + ます"
            else -> "する → します / 来る → 来ます"
        }
        QuizFormType.NAI -> when (group) {
            1 -> "U-глагол: [Основа на a] + ない"
            2 -> "RU-глагол: [Основа без る] + ない"
            else -> "する → しない / 来る → 来ない"
        }
        QuizFormType.MASHITA -> when (group) {
            1 -> "U-глагол: [Основа на i] + ました"
            2 -> "RU-глагол: [Основа без る] + ました"
            else -> "する → しました / 来る → 来ました"
        }
        QuizFormType.POTENTIAL -> when (group) {
            1 -> "U-глагол: [Основа на e] + る"
            2 -> "RU-глагол: [Основа без る] + られる"
            else -> "する → できる / 来る → 来られる"
        }
        QuizFormType.VOLITIONAL -> when (group) {
            1 -> "U-глагол: [Основа на o] + う"
            2 -> "RU-глагол: [Основа без る] + よう"
            else -> "する → しよう / 来る → 来よう"
        }
        QuizFormType.CONDITIONAL -> when (group) {
            1 -> "U-глагол: форма た + ら  /  [Основа на e] + ば"
            2 -> "RU-глагол: форма た + ら  /  [Основа без る] + れば"
            else -> "したら / すれば  ·  来たら / 来れば"
        }
        QuizFormType.DESIDERATIVE -> when (group) {
            1 -> "U-глагол: [Основа на i] + たい"
            2 -> "RU-глагол: [Основа без る] + たい"
            else -> "する → したい / 来る → 来たい"
        }
        QuizFormType.PASSIVE -> when (group) {
            1 -> "U-глагол: [Основа на a] + れる"
            2 -> "RU-глагол: [Основа без る] + られる"
            else -> "する → される / 来る → 来られる"
        }
        QuizFormType.CAUSATIVE -> when (group) {
            1 -> "U-глагол: [Основа на a] + せる"
            2 -> "RU-глагол: [Основа без る] + させる"
            else -> "する → させる / 来る → 来させる"
        }
        QuizFormType.IMPERATIVE -> when (group) {
            1 -> "U-глагол: [Основа на e]"
            2 -> "RU-глагол: [Основа без る] + ろ"
            else -> "する → しろ (せよ) / 来る → 来い"
        }
        QuizFormType.PROHIBITIVE -> "Словарная форма + な"
        QuizFormType.CAUS_PASSIVE -> when (group) {
            // The short colloquial form is not used for verbs ending in す
            1 -> if (lastKana != 'す') "U-глагол: [Основа на a] + せられる (разг. + される)"
                 else "U-глагол: [Основа на a] + せられる"
            2 -> "RU-глагол: [Основа без る] + させられる"
            else -> "する → させられる / 来る → 来させられる"
        }
    }

    /**
     * Any type for which isIAdjType is false gets the な-adjective rule. POLITE is the same for
     * both types.
     */
    private fun adjRule(type: String, f: QuizAdjFormType): String {
        val iAdjType = isIAdjType(type)
        return when (f) {
            QuizAdjFormType.PRESENT_NEG ->
                if (iAdjType) "い-прил.: [Основа без い] + くない" else "な-прил.: + じゃない"
            QuizAdjFormType.PAST ->
                if (iAdjType) "い-прил.: [Основа без い] + かった" else "な-прил.: + だった"
            QuizAdjFormType.PAST_NEG ->
                if (iAdjType) "い-прил.: [Основа без い] + くなかった" else "な-прил.: + じゃなかった"
            QuizAdjFormType.POLITE -> "+ です"
            QuizAdjFormType.POLITE_PAST ->
                if (iAdjType) "い-прил.: [Основа без い] + かったです" else "な-прил.: + でした"
            QuizAdjFormType.ADVERB ->
                if (iAdjType) "い-прил.: [Основа без い] + く" else "な-прил.: + に"
            QuizAdjFormType.TE ->
                if (iAdjType) "い-прил.: [Основа без い] + くて" else "な-прил.: + で"
            QuizAdjFormType.CONDITIONAL ->
                if (iAdjType) "い-прил.: [Основа без い] + ければ" else "な-прил.: + なら"
        }
    }

    fun resetScore() {
        // Only the "quiz" counters are reset.
        resetCounters(listOf("quiz"))
    }

    /**
     * Starts from the expiry check, not the raw flag, so a mute older than an hour opens unmuted
     * even though prefs still hold true.
     */
    var lexAudioOff by mutableStateOf(savedMuteStillOn()); private set

    // A saved mute only holds for one hour after it was switched on
    private fun savedMuteStillOn(): Boolean {
        if (!prefs.getBoolean("lex_audio_off", false)) return false
        val mutedAt = prefs.getLong("lex_audio_off_at", 0L)
        // One hour is 60 * 60 * 1000 = 3,600,000 ms. A missing or zero timestamp counts as expired
        // even when the flag is still true.
        return mutedAt > 0L && System.currentTimeMillis() - mutedAt < 60 * 60 * 1000L
    }

    /**
     * Clears both stored keys once the hour has passed, so later reads and the state agree. It
     * does nothing while unmuted or still inside the hour.
     */
    fun expireLexAudioMute() {
        if (lexAudioOff && !savedMuteStillOn()) {
            lexAudioOff = false
            prefs.edit().putBoolean("lex_audio_off", false).putLong("lex_audio_off_at", 0L).apply()
        }
    }

    val lexAudioOn: Boolean get() = !lexAudioOff && JapaneseTts.available

    /**
     * Uses whether TTS was ever available, not whether it is available now, unlike lexAudioOn.
     */
    val audioCountsForLearned: Boolean get() = JapaneseTts.everAvailable

    suspend fun learnedWordsSnapshot(): List<String> = withContext(Dispatchers.IO) {
        // Audio answers only count once TTS has been available at some point
        val minAudio = if (audioCountsForLearned) 3 else 0
        // A failing query gives an empty list instead of throwing to the caller.
        runCatching { statDao.learnedWords(3, minAudio, 600) }.getOrDefault(emptyList())
    }

    fun toggleLexAudio() {
        val wasOff = lexAudioOff
        val muted = !wasOff
        lexAudioOff = muted
        // The timestamp is written only when muting. Unmuting stores 0, which the expiry check
        // reads as not muted.
        prefs.edit().putBoolean("lex_audio_off", muted)
            .putLong("lex_audio_off_at", if (muted) System.currentTimeMillis() else 0L).apply()
        if (muted) {
            JapaneseTts.stop()
            // An audio question cannot be answered without sound
            if (lexDirection == LexDirection.AUDIO_TO_RU) loadNextLexQuestion()
        }
    }

    fun lexAudioText(): String {
        val question = lexQuestion ?: return ""
        // Prefers the reading for speech and falls back to the written word when the reading is
        // blank. With no question it returns "".
        return question.reading.ifBlank { question.word }
    }

    var lexAutoSpeak by mutableStateOf(false); private set

    /**
     * One-shot flag: it returns true at most once per time lexAutoSpeak is set, then clears it.
     */
    fun consumeLexAutoSpeak(): Boolean {
        if (!lexAutoSpeak) return false
        lexAutoSpeak = false
        return true
    }

    /**
     * A missing or unknown stored value falls back to JP_TO_RU.
     */
    private fun savedLexDirection(): LexDirection = when (prefs.getString("lex_direction", "JP")) {
        "RU" -> LexDirection.RU_TO_JP
        "AU" -> LexDirection.AUDIO_TO_RU
        else -> LexDirection.JP_TO_RU
    }

    var lexDirection by mutableStateOf(savedLexDirection()); private set

    var lexDirAuto by mutableStateOf(prefs.getBoolean("lex_dir_auto", false)); private set

    fun toggleLexDirAuto() {
        val wasAuto = lexDirAuto
        lexDirAuto = !wasAuto
        prefs.edit().putBoolean("lex_dir_auto", !wasAuto).apply()
        // Leaving auto mode restores the direction saved in prefs. Entering it keeps the current
        // one.
        if (wasAuto) lexDirection = savedLexDirection()
        loadNextLexQuestion()
    }

    // Cached result of lexNoAudioSet(); null until first built.
    internal var lexNoAudio: Set<String>? = null

    // ----- Lexicon quiz -----

    private val lexFavOnlyState: MutableState<Boolean> = mutableStateOf(prefs.getBoolean("lex_fav_only", false))
    private val lexFavStatusState: MutableState<String> = mutableStateOf(prefs.getString("lex_fav_status", FAV_FILTER_ALL) ?: FAV_FILTER_ALL)
    val lexLevels = mutableStateListOf(*(prefs.getStringSet("lex_levels", null)?.toTypedArray() ?: arrayOf("N5")))

    var lexFavOnly: Boolean
        get() = lexFavOnlyState.value
        private set(value) {
            lexFavOnlyState.value = value
        }

    var lexFavStatus: String
        get() = lexFavStatusState.value
        private set(value) {
            lexFavStatusState.value = value
        }

    private val lexQuestionState: MutableState<LexQuestion?> = mutableStateOf(null)
    var lexQuestion: LexQuestion?
        get() = lexQuestionState.value
        private set(value) {
            lexQuestionState.value = value
        }

    private val lexLoadingState: MutableState<Boolean> = mutableStateOf(false)
    var lexLoading: Boolean
        get() = lexLoadingState.value
        private set(value) {
            lexLoadingState.value = value
        }

    private val lexAnswerState: MutableState<String> = mutableStateOf("")
    var lexAnswer: String
        get() = lexAnswerState.value
        set(value) {
            lexAnswerState.value = value
        }

    private val lexCheckedState: MutableState<Boolean> = mutableStateOf(false)
    var lexChecked: Boolean
        get() = lexCheckedState.value
        private set(value) {
            lexCheckedState.value = value
        }

    private val lexCorrectState: MutableState<Boolean> = mutableStateOf(false)
    var lexCorrect: Boolean
        get() = lexCorrectState.value
        private set(value) {
            lexCorrectState.value = value
        }

    private val lexNearState: MutableState<Boolean> = mutableStateOf(false)
    var lexNear: Boolean
        get() = lexNearState.value
        private set(value) {
            lexNearState.value = value
        }

    private val lexTypoRetryState: MutableState<Boolean> = mutableStateOf(false)
    var lexTypoRetry: Boolean
        get() = lexTypoRetryState.value
        private set(value) {
            lexTypoRetryState.value = value
        }

    private val lexAlsoState: MutableState<Boolean> = mutableStateOf(false)
    var lexAlso: Boolean
        get() = lexAlsoState.value
        private set(value) {
            lexAlsoState.value = value
        }

    private val lexSkippedState: MutableState<Boolean> = mutableStateOf(false)
    var lexSkipped: Boolean
        get() = lexSkippedState.value
        private set(value) {
            lexSkippedState.value = value
        }

    private val lexMistakeState: MutableState<String?> = mutableStateOf(null)
    var lexMistake: String?
        get() = lexMistakeState.value
        private set(value) {
            lexMistakeState.value = value
        }

    private val lexLeechState: MutableState<Boolean> = mutableStateOf(false)
    var lexLeech: Boolean
        get() = lexLeechState.value
        private set(value) {
            lexLeechState.value = value
        }

    private val lexLeechMissesState: MutableState<Int> = mutableStateOf(0)
    var lexLeechMisses: Int
        get() = lexLeechMissesState.value
        private set(value) {
            lexLeechMissesState.value = value
        }

    private val readerIncomingTextState: MutableState<String?> = mutableStateOf(null)
    var readerIncomingText: String?
        get() = readerIncomingTextState.value
        set(value) {
            readerIncomingTextState.value = value
        }

    private val lexLeechHelpState: MutableState<LeechHelp?> = mutableStateOf(null)
    var lexLeechHelp: LeechHelp?
        get() = lexLeechHelpState.value
        private set(value) {
            lexLeechHelpState.value = value
        }

    private val lexMarksState: MutableState<Int> = mutableStateOf(0)
    var lexMarks: Int
        get() = lexMarksState.value
        private set(value) {
            lexMarksState.value = value
        }

    private val lexScoreState: MutableState<Int> = mutableStateOf(prefs.getInt("lex_score", 0))
    var lexScore: Int
        get() = lexScoreState.value
        private set(value) {
            lexScoreState.value = value
        }

    private val lexTotalState: MutableState<Int> = mutableStateOf(prefs.getInt("lex_total", 0))
    var lexTotal: Int
        get() = lexTotalState.value
        private set(value) {
            lexTotalState.value = value
        }

    /**
     * The 10 is only the initial capacity; the limit of 10 is enforced by rememberLexWord.
     */
    internal val recentLexWords: ArrayDeque<String> = ArrayDeque(10)


    /**
     * Cycles JP → AUDIO → RU → JP when audio is on, and JP ↔ RU when it is off. AUDIO always leads
     * to RU, even if audio was turned off meanwhile.
     */
    fun toggleLexDirection() {
        lexDirection = when (lexDirection) {
            LexDirection.JP_TO_RU -> if (lexAudioOn) LexDirection.AUDIO_TO_RU else LexDirection.RU_TO_JP
            LexDirection.RU_TO_JP -> LexDirection.JP_TO_RU
            LexDirection.AUDIO_TO_RU -> LexDirection.RU_TO_JP
        }
        prefs.edit().putString(
            "lex_direction", when (lexDirection) {
                // The direction is stored as a short code ("RU", "AU" or "JP"), so the saved
                // values must match whatever reads "lex_direction" back.
                LexDirection.RU_TO_JP -> "RU"; LexDirection.AUDIO_TO_RU -> "AU"; else -> "JP"
            }
        ).apply()
        loadNextLexQuestion()
    }

    fun toggleLexLevel(level: String) {
        // Selecting a level while in favourites mode: switch back to level mode
        if (lexFavOnly) {
            lexFavOnly = false
            lexLevels.clear()
            lexLevels.add(level)
        } else {
            if (lexLevels.contains(level)) {
                // The last remaining level is never removed, so level mode always has something to
                // draw from.
                if (lexLevels.size > 1) lexLevels.remove(level)
            } else lexLevels.add(level)
        }
        // Levels and the favourites flag are saved together because this branch can change both.
        prefs.edit().putStringSet("lex_levels", lexLevels.toSet())
            .putBoolean("lex_fav_only", lexFavOnly)
            .apply()
        loadNextLexQuestion()
    }

    fun toggleLexFavOnly() {
        lexFavOnly = !lexFavOnly
        if (lexFavOnly) {
            // Entering fav mode → safe to remove all levels
            lexLevels.clear()
        } else {
            // Exiting fav mode → always restore at least one level so next question works
            if (lexLevels.isEmpty()) lexLevels.add("N5")
        }
        prefs.edit().putBoolean("lex_fav_only", lexFavOnly)
            .putStringSet("lex_levels", lexLevels.toSet())
            .apply()
        loadNextLexQuestion()
    }

    fun changeLexFavStatus(status: String) {
        lexFavStatus = status
        prefs.edit().putString("lex_fav_status", status).apply()
        // The status only changes which favourites are drawn, so the current question is kept
        // outside favourites mode.
        if (lexFavOnly) loadNextLexQuestion()
    }

    fun toggleLexPos(label: String) {
        if (lexPos.contains(label)) {
            // The last chip cannot be turned off, so the word-class filter never becomes empty.
            if (lexPos.size > 1) lexPos.remove(label)  // keep at least one
        } else lexPos.add(label)
        prefs.edit().putStringSet("lex_pos", lexPos.toSet()).apply()
        loadNextLexQuestion()
    }

    /** Re-enable every word-class chip. */
    fun selectAllLexPos() {
        lexPos.clear()
        lexPos.addAll(LEX_POS_ALL)
        prefs.edit().putStringSet("lex_pos", lexPos.toSet()).apply()
        loadNextLexQuestion()
    }

    /**
     * "Verb" and "Adjective" also match the short tokens "verb" and "adj", in addition to the
     * tokens from posTokensFor.
     */
    private fun lexTokensFor(label: String): List<String> {
        return when (label) {
            "Verb" -> posTokensFor("Verb") + "verb"
            "Adjective" -> posTokensFor("Adjective") + "adj"
            else -> posTokensFor(label)
        }
    }

    /**
     * The prefix keeps lexicon stats apart from other card stats of the same type, e.g. "verb"
     * becomes "lex:verb".
     */
    internal fun lexStatType(cardType: String): String = "lex:$cardType"

    internal fun isLexFavType(t: String): Boolean =
        t == "verb" || t == "adjective" || t == "noun"

    private val lastLexWord: String?
        get() = recentLexWords.lastOrNull()

    // Move the word to the end of the recent list, keeping at most 10 entries.
    private fun rememberLexWord(w: String) {
        // Removing first makes a repeat move to the end instead of appearing twice. With [a, b,
        // c], remembering a gives [b, c, a].
        recentLexWords.remove(w)
        recentLexWords.addLast(w)
        while (recentLexWords.size > 10) {
            recentLexWords.removeFirst()
        }
    }

    /**
     * Words that share their reading with another word whose Russian and English senses
     * don't overlap, so audio alone can't tell them apart. Built once and cached.
     */
    internal suspend fun lexNoAudioSet(): Set<String> {
        // Later calls return the cached set, so words added to the database after the first build
        // are not picked up.
        lexNoAudio?.let { return it }
        val out = withContext(Dispatchers.IO) {
            /** Lowercased senses of a translation. */
            fun senseSet(s: String): Set<String> =
                AnswerCheck.splitSenses(s).map { it.lowercase() }.toSet()

            val groups = HashMap<String, MutableList<LexReadingRow>>()
            for (row in wordDao.lexReadingRows()) {
                if (row.word in LEX_SKIP_WORDS) continue
                // A blank reading falls back to the word itself, so kana-only words still group
                // with words read the same way.
                val reading = if (row.reading.isBlank()) row.word else row.reading
                groups.getOrPut(reading) { ArrayList() }.add(row)
            }
            val set = HashSet<String>()
            for (group in groups.values) {
                // A reading used by only one word cannot be confused by ear, so it is never added.
                if (group.size < 2) continue
                for (row in group) {
                    val ru = senseSet(row.translationRu)
                    val en = senseSet(row.translationEn)
                    // One unrelated homophone is enough: the word is added if any other word in
                    // the group shares no Russian sense and no English sense with it. If every
                    // other word overlaps in at least one language, audio stays allowed.
                    val unique = group.any { other ->
                        other.word != row.word &&
                                ru.intersect(senseSet(other.translationRu)).isEmpty() &&
                                en.intersect(senseSet(other.translationEn)).isEmpty()
                    }
                    if (unique) set.add(row.word)
                }
            }
            set
        }
        lexNoAudio = out
        return out
    }

    // ---- Vocabulary module state ----
    // Selected parts of speech; read by loadNextLexQuestion() on each question.
    val lexPos: SnapshotStateList<String> =
        mutableStateListOf(*(prefs.getStringSet("lex_pos", null) ?: LEX_POS_ALL).toTypedArray())

    // Recently shown words; the random pickers avoid repeating them.

    // Questions since a new word was last mixed into the SRS queue.
    private var lexSinceNew = 0

    // Position in the 5-step cycle of new-word sources, saved under "lex_new_mix_index".
    private var lexNewMixIndex = prefs.getInt("lex_new_mix_index", 0)
    private var lexJob: Job? = null
    private var lexGen = 0

    /**
     * Picks the next vocabulary word/direction. Only the reset of the game state happens
     * synchronously; the pick runs in a coroutine and surfaces through lexLoading.
     */
    fun loadNextLexQuestion(fromStats: Boolean = false) {
        expireLexAudioMute()
        lexJob?.cancel()                // cancel a still-running pick
        val gen = ++lexGen              // supersedes any in-flight load; it checks this and bails out
        // reset per-question game state immediately
        lexAnswer = ""; lexChecked = false; lexCorrect = false; lexNear = false; lexTypoRetry = false; lexAlso = false; lexSkipped = false; lexMistake = null
        lexLeech = false; lexLeechMisses = 0; lexLeechHelp = null
        markShown("lex")
        lexLoading = true
        lexAutoSpeak = false
        lexJob = viewModelScope.launch {
            // one random word from the selected types and levels, drawn off the main thread
            suspend fun drawRandom(tokens: List<String>, allLevels: Int, levels: List<String>, ru: Boolean): WordEntity? =
                withContext(Dispatchers.IO) {
                    wordDao.randomLexWord(tokens, allLevels, levels, ru,
                        if (lexFavOnly) 1 else 0, lexFavStatus, if (lexFavStatus == "all") 1 else 0,
                        LEX_SKIP_WORDS)
                }

            // up to 4 draws: a usable word that is neither the last one nor recently shown wins;
            // otherwise a recently shown one, then the last one, then one more draw
            suspend fun pickRandom(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                var recent: WordEntity? = null
                var last: WordEntity? = null
                for (attempt in 0 until 4) {
                    // A failed draw ends the search at once, returning the best fallback seen so
                    // far, or null if there is none.
                    val w = drawRandom(tokens, allLevels, levels, ru) ?: return recent ?: last
                    if (lexUsable(w, ru)) {
                        if (w.word == lastLexWord) {
                            last = w
                        } else {
                            if (w.word !in recentLexWords) return w
                            if (recent == null) recent = w
                        }
                    }
                }
                // The extra draw is returned without the usability, last-word or recent-word
                // checks.
                return recent ?: last ?: drawRandom(tokens, allLevels, levels, ru)
            }

            // up to 4 draws: a usable, not recently shown word that was never shown before
            // and isn't a favorite under review
            suspend fun pickFresh(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                for (attempt in 0 until 4) {
                    val w = drawRandom(tokens, allLevels, levels, ru) ?: return null
                    if (lexUsable(w, ru) && w.word != lastLexWord && w.word !in recentLexWords &&
                        favorites.none { it.itemKey == w.word && it.status == "review" }) {
                        val st = withContext(Dispatchers.IO) { statOfFreshWord(w) }
                        if (st == null || st.timesShown == 0) return w
                    }
                }
                return null
            }

            // steps 1 and 3 of every 5 try the study lists first, the others a fresh random word first
            suspend fun pickMixedNew(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                // Example: indices 1 and 3 try the study lists first, while 0, 2 and 4 try a fresh
                // word first; after index 4 the cycle wraps to 0.
                val studyFirst = lexNewMixIndex % 5 == 1 || lexNewMixIndex % 5 == 3
                val w = if (studyFirst) {
                    pickLexStudyListWord(ru) ?: pickFresh(ru, tokens, allLevels, levels)
                } else {
                    pickFresh(ru, tokens, allLevels, levels) ?: pickLexStudyListWord(ru)
                }
                // The cycle only advances when a word was found and this load is still current, so
                // a superseded or empty pick never moves the saved position.
                if (w != null && gen == lexGen) {
                    lexNewMixIndex = (lexNewMixIndex + 1) % 5
                    prefs.edit().putInt("lex_new_mix_index", lexNewMixIndex).apply()
                }
                return w
            }

            try {
                val ru = uiLang == AppLanguage.RU
                val selectedTokens = lexPos.flatMap { lexTokensFor(it) }.distinct()
                val selectedLevels = lexLevels.toList()
                val allLevels = if (selectedLevels.isEmpty()) 1 else 0     // 1 = no level filter
                // Loading is still cleared by the finally block below.
                if (selectedTokens.isEmpty()) { if (gen == lexGen) { lexQuestion = null }; return@launch }

                var picked: WordEntity? = null
                // with the SRS queue on, a new word is mixed in once LEX_NEW_RATIO - 1 questions passed
                // without one, within the daily cap; not on the stats-random path or when new words are blocked
                if (srsQueueOn && !fromStats && !newLexWordsBlocked &&
                    lexNewPerDay > 0 && lexSinceNew >= LEX_NEW_RATIO - 1 &&
                    lexNewToday() < lexNewPerDay) {
                    picked = pickMixedNew(ru, selectedTokens, allLevels, selectedLevels)
                }
                // This check runs before the counter update below, so superseded loads never
                // change lexSinceNew or the daily new-word count.
                if (gen != lexGen) return@launch           // user superseded us during the mixer pick
                // The counter also grows when the mixer was not tried; with LEX_NEW_RATIO 5, the
                // fifth question after a new word is the next one that tries the mixer.
                if (picked != null) { lexSinceNew = 0; countLexNewToday() } else lexSinceNew++

                // 1) SRS-due words first
                if (picked == null && srsQueueOn) picked = pickLexSrsWord(ru, fromStats)
                // 1b) lapsed words
                if (picked == null && srsQueueOn) picked = pickLexLapseWord(ru)
                // 1c) words with directions not started yet
                if (picked == null && srsQueueOn) picked = pickLexUnstartedDirWord(ru)
                // 2) new words, unless they are blocked
                if (picked == null && srsQueueOn && !newLexWordsBlocked) picked = pickMixedNew(ru, selectedTokens, allLevels, selectedLevels)
                // 2b) with new words blocked: words already started
                if (picked == null && newLexWordsBlocked) picked = pickLexStartedWord(ru)
                // 3) nothing left: a random word from the selected types and levels
                if (picked == null) picked = pickRandom(ru, selectedTokens, allLevels, selectedLevels)
                if (gen != lexGen) return@launch            // user superseded us meanwhile
                if (picked == null) { lexQuestion = null; return@launch }
                // The copy into a val lets the IO lambda below capture a non-null value; picked is
                // a var and cannot be smart-cast there.
                val chosen: WordEntity = picked

                // the word and its stats are loaded off the main thread
                val e = withContext(Dispatchers.IO) { lexOwnerRow(chosen) }
                if (gen != lexGen) return@launch
                val stat = withContext(Dispatchers.IO) { statOfWord(e) }
                val noAudio = e.word in lexNoAudioSet()
                if (gen != lexGen) return@launch
                if (lexDirAuto) {
                    val dirs = mutableListOf(LexDirection.JP_TO_RU, LexDirection.RU_TO_JP)
                    // AUDIO_TO_RU only when the word has audio and the toggle is on
                    if (lexAudioOn && !noAudio) dirs.add(LexDirection.AUDIO_TO_RU)
                    val ts = System.currentTimeMillis()
                    // an overdue direction wins; among overdue ones the earliest due goes first
                    val overdue = dirs.filter { (stat?.dueOf(it) ?: 0L) in 1..ts }
                    val dir = if (overdue.isNotEmpty()) {
                        overdue.minByOrNull { stat?.dueOf(it) ?: 0L }!!
                    } else {
                        // nothing overdue → an unseen direction (due 0), else any; among them the fewest marks
                        val undone = dirs.filter { (stat?.dueOf(it) ?: 0L) == 0L }.ifEmpty { dirs }
                        // Ties on the lowest mark count are broken at random. For example, marks
                        // JP 2, RU 0 and AU 0 give RU or AU with equal odds.
                        undone.map { it to (stat?.marksOf(it) ?: 0) }.let { m -> val lo = m.minOf { it.second }; m.filter { it.second == lo }.random().first }
                    }
                    lexDirection = dir
                    if (gen != lexGen) return@launch
                }
                // an audio question needs audio and the toggle; otherwise JP→RU
                if (lexDirection == LexDirection.AUDIO_TO_RU && (!lexAudioOn || noAudio)) {
                    lexDirection = LexDirection.JP_TO_RU
                }
                lexMarks = when (lexDirection) {
                    LexDirection.JP_TO_RU -> stat?.repsJp ?: 0
                    LexDirection.RU_TO_JP -> stat?.repsRu ?: 0
                    LexDirection.AUDIO_TO_RU -> stat?.repsAu ?: 0
                }
                // The stat is nullable, so a missing stat counts as not a leech.
                lexLeech = stat?.isLeech(audioCountsForLearned) == true
                lexLeechMisses = stat?.misses ?: 0
                val senseText = if (ru) e.translationRu else e.translationEn
                val fullSenses = AnswerCheck.splitSenses(senseText)
                val sensePool = AnswerCheck.usableSenses(senseText, e.type).ifEmpty { fullSenses }
                // with several senses, half the time one of the first 3 usable senses is asked alone
                val senseLine = if (fullSenses.size > 1 && (0..1).random() == 0) sensePool.take(3).random() else null
                val answerLines: List<String> = if (senseLine != null) listOf(senseLine) else fullSenses
                // RU_TO_JP: other words matching every asked sense (same register class), at most 40
                val alts: List<Pair<String, String>> = if (answerLines.isEmpty() || lexDirection != LexDirection.RU_TO_JP) emptyList() else {
                    val longest = answerLines.maxByOrNull { it.length }!!
                    withContext(Dispatchers.IO) { lexSynonymAlternatives(longest, ru, e) }
                        .filter { w ->
                            val theirs = AnswerCheck.splitSensesRaw(if (ru) w.translationRu else w.translationEn)
                            answerLines.all { line ->
                                val raw = AnswerCheck.rawSenseFor(senseText, line) ?: line
                                theirs.any { AnswerCheck.synonymSenseMatches(raw, it, e.type, w.type) }
                            }
                        }
                        .filter { w -> val reg = registerClassOf(e.type); reg == null || registerClassOf(w.type) == reg }
                        .distinctBy { it.word to it.reading }
                        .sortedBy { lexAltRank(it) }
                        .take(40)
                        .map { it.word to it.reading }
                }
                // RU_TO_JP with all senses asked: words of the same part of speech whose first or second
                // sense is this word's first one and that share at least half of its senses, at most 20
                val loose: List<Pair<String, String>> = if (senseLine != null || fullSenses.size <= 1 || lexDirection != LexDirection.RU_TO_JP) emptyList() else {
                    val first = fullSenses.first()
                    // Words already listed as strict alternatives are left out of the loose list.
                    val taken = alts.toHashSet()
                    // This is half the senses, rounded up: 3 senses need 2 shared, 4 need 2, and 5
                    // need 3.
                    val need = (fullSenses.size + 1) / 2
                    val pos = e.type.substringBefore(' ')
                    val reg = registerClassOf(e.type)
                    withContext(Dispatchers.IO) { wordsWithSenseLike(first, ru, e) }
                        .filter { w ->
                            w.type.substringBefore(' ') == pos && (w.word to w.reading) !in taken &&
                                (reg == null || registerClassOf(w.type) == reg)
                        }
                        .filter { w ->
                            val theirs = AnswerCheck.splitSenses(if (ru) w.translationRu else w.translationEn)
                            // indexOfFirst returns -1 when the sense is absent, so such words fail
                            // the 0..1 range.
                            theirs.indexOfFirst { it.equals(first, ignoreCase = true) } in 0..1 &&
                                fullSenses.count { mine -> theirs.any { it.equals(mine, ignoreCase = true) } } >= need
                        }
                        .distinctBy { it.word to it.reading }
                        .sortedBy { lexAltRank(it) }
                        .take(20)
                        .map { it.word to it.reading }
                }
                if (gen != lexGen) return@launch
                // The word is recorded as recent only after the last generation check, so
                // superseded picks do not affect the repeat-avoidance list.
                rememberLexWord(e.word)
                lexQuestion = LexQuestion(
                    e.word, e.reading, e.reading2, e.romaji, e.level, e.type,
                    e.translationRu, e.translationEn, senseLine,
                    senseLine?.let { AnswerCheck.rawSenseFor(senseText, it) },
                    alts, loose
                )
                // audio exercise: autoplay the word when the question opens
                lexAutoSpeak = lexDirection == LexDirection.AUDIO_TO_RU
                if (lexDirection == LexDirection.RU_TO_JP && !MorphAnalyzer.isReady) {
                    // This is launched in viewModelScope and not as a child of lexJob, so
                    // cancelling the next question's pick does not cancel the warm-up.
                    viewModelScope.launch { MorphAnalyzer.ensureReady() }
                }
            } finally {
                // Only the current load clears the spinner, so a cancelled or superseded load
                // cannot hide the loading state of a newer one.
                if (gen == lexGen) lexLoading = false
            }
        }
    }

    private companion object {
        // one new word per LEX_NEW_RATIO questions
        private val LEX_NEW_RATIO = 5
    }

    // In-memory row cache for the lexicon SRS modes; spares repeated DAO lookups
    // by (item_type, item_key)
    private val lexRowCache = HashMap<String, WordEntity?>()

    /** Raw lexicon row for a stat identity, cached. */
    internal suspend fun lexRowFor(itemType: String, itemKey: String): WordEntity? {
        val k = statKey(itemType, itemKey)
        // Null rows are cached too, so containsKey is needed; a plain get would treat a cached
        // miss as absent and query the DAO again.
        synchronized(lexRowCache) { if (lexRowCache.containsKey(k)) return lexRowCache[k] }
        // Both "lex:verb" and "verb" map to the same lookup; any type not listed is looked up as a
        // noun.
        val row = when (itemType.removePrefix("lex:")) {
            "verb" -> wordDao.byWordAndType(itemKey, "verb")
            "adjective" -> wordDao.byWordAndType(itemKey, "adj")
            "kanji" -> null
            else -> wordDao.nounByWord(itemKey)
        }
        synchronized(lexRowCache) { lexRowCache[k] = row }
        return row
    }

    /** Duplicate rows collapse onto their owner row, looked up by both word and
     *  reading. An owner without a level is not used; the original row is
     *  returned instead. */
    internal suspend fun lexOwnerRow(row: WordEntity): WordEntity {
        val (w, r) = DupMap.ownerOf(getApplication(), row.word, row.reading) ?: return row
        return wordDao.entryByWordReading(w, r)?.takeIf { it.level.isNotBlank() } ?: row
    }

    /** Owner row if it's pickable right now, else null: it needs a translation in
     *  the chosen language, must not be of type "ctr" or "prt", must pass
     *  lexUsable, and levelless rows are pickable only via a favorite. */
    internal suspend fun lexEntityFor(itemType: String, itemKey: String, ru: Boolean): WordEntity? {
        val row = lexRowFor(itemType, itemKey) ?: return null
        val owner = lexOwnerRow(row)
        val hasMeaning = if (ru) owner.translationRu.isNotBlank()
        else owner.translationEn.isNotBlank()
        if (!hasMeaning) return null
        // Only the first space-separated token of the type is checked.
        if (owner.type.substringBefore(' ') in setOf("ctr", "prt")) return null
        if (!lexUsable(owner, ru)) return null
        if (owner.level.isBlank()) {
            // A levelless owner is pickable when any favorite key ends with "|" plus its word.
            if (favoriteKeys.none { it.endsWith("|${owner.word}") }) return null
        }
        return owner
    }

    private suspend fun pickLexSrsWord(ru: Boolean, fromStats: Boolean = false): WordEntity? =
        withContext(Dispatchers.IO) {
            val lastWord = lastLexWord
            val (aia, aim, aic) = dirFlags()
            val due = statDao.getDueLexicon(
                System.currentTimeMillis(), 500, aia, aim, aic, LEX_SKIP_WORDS
            )
            var fallback: WordEntity? = null
            for (s in due) {
                val e = lexEntityFor(s.itemType, s.itemKey, ru) ?: continue
                // When picking from stats, the last word may be repeated.
                if (e.word == lastWord && !fromStats) continue
                // Recently shown words are used only when nothing else is due; the first such word
                // becomes the fallback returned after the loop.
                if (e.word in recentLexWords) {
                    if (fallback == null) fallback = e
                    continue
                }
                return@withContext e
            }
            fallback
        }

    private suspend fun pickLexLapseWord(ru: Boolean): WordEntity? =
        withContext(Dispatchers.IO) {
            val lastWord = lastLexWord
            for ((t, k) in ripeLapses(true)) {
                // The raw key is compared with the last word before the costlier entity lookup; a
                // word hidden since its mistake is not asked (hidden by key alone, as the queries do).
                if (k == lastWord || hiddenWords.any { it.itemKey == k }) continue
                val e = lexEntityFor(t, k, ru) ?: continue
                return@withContext e
            }
            null
        }

    // Cap on new lexicon cards, cycled through LEX_NEW_CAP_STEPS
    var lexNewCap by mutableStateOf(prefs.getInt("lex_new_cap", LEX_NEW_CAP_DEFAULT)); private set

    var lexInProgress by mutableStateOf(0); private set

    fun cycleLexNewCap() {
        val i = LEX_NEW_CAP_STEPS.indexOf(lexNewCap)
        // If lexNewCap is not among the steps, indexOf gives -1, so (−1 + 1) % size selects the
        // first step; the last step wraps to the first.
        lexNewCap = LEX_NEW_CAP_STEPS[(i + 1) % LEX_NEW_CAP_STEPS.size]
        prefs.edit().putInt("lex_new_cap", lexNewCap).apply()
    }

    // ===== лексика: данные/кнопки =====

    internal suspend fun lexProgress(reps: Int, auReps: Int, ru: Boolean): LexProgress {
        // аудио входит в «выучено», только если задана цель по аудио
        val audioEx = auReps > 0
        val hist = HashMap<Int, Int>()
        var inProgress = 0
        /**
         * An unlearned word whose entity can't be resolved is skipped entirely, so it counts
         * toward neither inProgress nor the histogram. Learned words are always counted without a
         * lookup.
         */
        for (s in statDao.startedLex(LEX_SKIP_WORDS)) {
            val learned = s.learned(audioEx)
            if (!learned) {
                lexEntityFor(s.itemType, s.itemKey, ru) ?: continue
                inProgress++
            }
            // ступень = сумма min(уровень, цель) по направлениям; без аудио-дорожки аудио засчитано полностью
            val mark = minOf(s.repsJp, reps) + minOf(s.repsRu, reps) +
                (if (s.audioApplicable) minOf(s.repsAu, auReps) else auReps)
            // Example: with reps=3, auReps=2, repsJp=5, repsRu=1 and no audio track, the mark is
            // 3+1+2=6. The top mark is 2*reps+auReps.
            hist[mark] = (hist[mark] ?: 0) + 1
        }
        /**
         * Bucket order follows HashMap iteration, so it is unspecified.
         */
        return LexProgress(inProgress, hist.entries.map { MarkBucket(it.key, it.value) })
    }

    // новых слов/день
    var lexNewPerDay by mutableStateOf(prefs.getInt("lex_new_per_day", LEX_NEW_PER_DAY_DEFAULT))
        private set
    fun cycleLexNewPerDay() {
        val i = LEX_NEW_PER_DAY_STEPS.indexOf(lexNewPerDay)
        // If the stored value isn't one of the steps, indexOf gives -1 and the cycle restarts at
        // the first step.
        lexNewPerDay = LEX_NEW_PER_DAY_STEPS[(i + 1) % LEX_NEW_PER_DAY_STEPS.size]
        prefs.edit().putInt("lex_new_per_day", lexNewPerDay).apply()
    }

    private fun lexNewToday(): Int {
        val today = LocalDate.now().toEpochDay()
        // The count is valid only for the stored epoch day. The -1 default never matches, so a new
        // day reads as 0.
        return if (prefs.getLong("lex_new_day", -1L) == today) prefs.getInt("lex_new_count", 0) else 0
    }
    private fun countLexNewToday() {
        val today = LocalDate.now().toEpochDay()
        val n = if (prefs.getLong("lex_new_day", -1L) == today) prefs.getInt("lex_new_count", 0) else 0
        // The day is rewritten together with the count, so the first word on a new day stores 1.
        prefs.edit().putLong("lex_new_day", today).putInt("lex_new_count", n + 1).apply()
    }
    // блок «новых» = in-progress достигли лимита сессии
    private val newLexWordsBlocked: Boolean get() =
        srsQueueOn && lexNewCap > 0 && lexInProgress >= lexNewCap

    // Флаги направлений (JP→RU, RU→JP, аудио) для выборки. В авто-режиме — оба
    // текстовых, аудио — если включено; аудио-направление без аудио падает на JP→RU.
    private fun dirFlags(): Triple<Int, Int, Int> {
        if (lexDirAuto) return Triple(1, 1, if (lexAudioOn) 1 else 0)
        val dir = if (lexDirection == LexDirection.AUDIO_TO_RU && !lexAudioOn)
            LexDirection.JP_TO_RU else lexDirection
        return Triple(
            if (dir == LexDirection.JP_TO_RU) 1 else 0,
            if (dir == LexDirection.RU_TO_JP) 1 else 0,
            if (dir == LexDirection.AUDIO_TO_RU) 1 else 0)
    }

    // 1) НАЧАТОЕ слово, которое пора повторить по отмеченным направлениям.
    private suspend fun pickLexStartedWord(ru: Boolean): WordEntity? = withContext(Dispatchers.IO) {
        val last = lastLexWord
        // «считать выученным»: с аудио или без
        val withAudio = audioCountsForLearned
        val (needJp, needRu, needAu) = dirFlags()
        for (s in statDao.getDueLexicon(Long.MAX_VALUE / 2, 60, needJp, needRu, needAu, LEX_SKIP_WORDS)) {
            if (s.itemKey == last || s.learned(withAudio)) continue
            if (s.itemKey in recentLexWords) continue     // недавно показанное — мимо
            lexEntityFor(s.itemType, s.itemKey, ru)?.let { return@withContext it }
        }
        null
    }

    // 2) Начатое слово, у которого ещё не начато одно из отмеченных направлений.
    private suspend fun pickLexUnstartedDirWord(ru: Boolean): WordEntity? = withContext(Dispatchers.IO) {
        val last = lastLexWord
        val withAudio = audioCountsForLearned
        val (needJp, needRu, needAu) = dirFlags()
        val noAudio = lexNoAudioSet()
        val candidates = statDao.startedLex(LEX_SKIP_WORDS)
            .sortedBy { it.itemKey }
        for (s in candidates) {
            if (s.itemKey == last || s.itemKey in recentLexWords) continue
            if (s.learned(withAudio)) continue // уже выучено — мимо
            // хотя бы одно из отмеченных направлений ещё не начато (аудио — только если дорожка есть)
            val notStarted = (needJp == 1 && s.dueJp == 0L) ||
                (needRu == 1 && s.dueRu == 0L) ||
                (needAu == 1 && s.dueAu == 0L && s.itemKey !in noAudio)
            if (!notStarted) continue
            lexEntityFor(s.itemType, s.itemKey, ru)?.let { return@withContext it }
        }
        null
    }

    // 3) СЛОВО ИЗ СПИСКА ИЗУЧЕНИЯ: избранное со статусом «review».
    private suspend fun pickLexStudyListWord(ru: Boolean): WordEntity? {
        val last = lastLexWord
        val pool = favorites.filter {
            it.status == "review" && isLexFavType(it.itemType) &&
            it.itemKey != last && it.itemKey !in recentLexWords &&
            it.itemKey !in LEX_SKIP_WORDS && !isHidden(it.itemType, it.itemKey)
        }.sortedBy { it.itemKey }
        // Returns before switching to IO when nothing qualifies. The favorites filter runs on the
        // caller's dispatcher.
        if (pool.isEmpty()) return null
        // подбор слова из базы — на IO
        return withContext(Dispatchers.IO) {
            for (f in pool) {
                lexEntityFor(f.itemType, f.itemKey, ru)?.let { return@withContext it }
            }
            null
        }
    }

    // Кэш слова по (тип теста, ключ).
    private var learnedBackfillDone = false

    /** В списке изучения — слово со статусом «review». */
    fun isInStudyList(type: String, key: String): Boolean = favoriteStatusOf(type, key) == "review"

    /**
     * Переносит выученные слова в избранное. Если что-то изменилось — перезагружает избранное,
     * отправляет синхронизацию и обновляет виджеты.
     */
    fun moveLearnedToFavorites(items: List<Pair<String, String>>) {
        if (items.isEmpty()) return
        viewModelScope.launch {
            val moved = withContext(Dispatchers.IO) { MoveLearnedToFavoritesChanged(this@QuizViewModel, items)() }
            // Nothing moved: skip the reload, sync and widget refresh.
            if (moved <= 0) return@launch
            loadFavorites()
            syncPush()
            // A widget refresh failure must not crash the coroutine after the data is already
            // saved.
            runCatching { WidgetWordRepo.refreshAll(getApplication()) }
        }
    }

    /**
     * Для строк лексики, дублирующих слово-владельца (см. DupMap), переносит прогресс на владельца,
     * если у дубля больше повторов (или при равенстве он просмотрен позже), и удаляет строку дубля.
     * Выполняется на IO. Возвращает число обработанных строк.
     */
    private suspend fun moveLexDupStats(): Int = withContext(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        var moved = 0
        // Total repetitions across modes, e.g. repsJp 2 + repsRu 1 + repsAu 0 = 3.
        fun score(s: WordStatEntity) = s.repsJp + s.repsRu + s.repsAu
        for (s in statDao.getAll()) {
            // Only non-kanji lexicon stats are checked for duplicates.
            if (!s.itemType.startsWith("lex:") || s.itemType == "lex:kanji") continue
            val dupRow = lexRowFor(s.itemType, s.itemKey) ?: continue
            val (ownW, ownR) = DupMap.ownerOf(ctx, dupRow.word, dupRow.reading) ?: continue
            val owner = wordDao.entryByWordReading(ownW, ownR) ?: continue
            if (owner.level.isBlank()) continue
            val ownerType = lexStatType(cardTypeFor(owner.type.substringBefore(' ')))
            val ownerStat = statDao.get(ownerType, owner.word)
            // Дубль впереди (больше повторов или при равенстве новее) — его прогресс заменяет прогресс владельца.
            val dupAhead = ownerStat == null ||
                score(s) > score(ownerStat) ||
                (score(s) == score(ownerStat) && s.lastSeen > ownerStat.lastSeen)
            if (dupAhead) statDao.upsert(s.copy(itemType = ownerType, itemKey = owner.word))
            // The duplicate row is deleted in both cases, so when the owner is ahead the
            // duplicate's progress is simply dropped.
            statDao.delete(s.itemType, s.itemKey)
            // Evict the cached row so later lookups don't return the deleted duplicate.
            synchronized(lexRowCache) { lexRowCache.remove(statKey(s.itemType, s.itemKey)) }
            Log.i("JCoreSrs", "SRS ${s.itemKey} → ${owner.word} (${if (dupAhead) "перенесено" else "у владельца больше"})")
            // Counts both transferred and dropped rows.
            moved++
        }
        moved
    }

    /** Однократно (за время жизни ViewModel) переносит уже выученные слова в избранное. */
    private fun backfillLearnedFavorites() {
        if (learnedBackfillDone) return
        // Set before launching, so a repeat call while the first is running returns at once.
        learnedBackfillDone = true
        viewModelScope.launch {
            val withListen = audioCountsForLearned
            val stats = withContext(Dispatchers.IO) { statDao.getAll() }
            val learnedItems = stats.filter { it.learned(withListen) }
                .map { it.itemType to it.itemKey }
            moveLearnedToFavorites(learnedItems)
        }
    }

    /** UI language (EN/RU). */
    var uiLang: AppLanguage = AppLanguage.EN

    val statDao = db.wordStatDao()


    // ---- Study list ----
    // The favorites table doubles as the study list. A row's lastStatus is ""
    // for an active entry or "review" for a review entry.

    /** Toggles a card on the study list: a "review" row becomes active (""),
     *  any other existing row becomes "review", and a card without a row is
     *  added to the list. */
    fun toggleStudyList(fav: FavoriteEntity) {
        val s = favoriteStatusOf(fav.itemType, fav.itemKey)
        if (s == "review") setFavoriteStatus(fav.itemType, fav.itemKey, "")
        else if (s != null) setFavoriteStatus(fav.itemType, fav.itemKey, "review")
        else {
            // Added to the in-memory list before the write so the UI shows the change at once;
            // loadFavorites() then replaces it with the stored rows.
            favoriteKeys.add(favKey(fav.itemType, fav.itemKey))
            viewModelScope.launch {
                withContext(Dispatchers.IO) { toggleStudyListStore(fav) }
                loadFavorites()
                syncPush() // cloud flush right away
                // refresh the home-screen widgets; failures are ignored
                runCatching { WidgetWordRepo.refreshAll(getApplication()) }
            }
        }
    }

    // ---- Reader: My Words ---------------------------------------------------

    /** Marks the started words found in [plain]: for each non-blank line, the
     *  token ranges that hit a started word together with its learned flag,
     *  plus the number of distinct studying and learned words. Returns null
     *  when the tokenizer yields no result. */
    suspend fun readerMyWords(plain: String): ReaderMyWords? = withContext(Dispatchers.IO) {
        val counts = audioCountsForLearned
        val study = HashMap<String, Boolean>()
        for (st in statDao.startedLex(LEX_SKIP_WORDS)) {
            // a word counts as learned if any of its stat rows is learned
            study[st.itemKey] = study[st.itemKey] == true || st.learned(counts)
        }
        val ranges = HashMap<String, MutableList<Pair<IntRange, Boolean>>>()
        val studying = HashSet<String>()
        val learned = HashSet<String>()
        // With no started words nothing can match, so tokenizing is skipped.
        if (study.isEmpty()) return@withContext ReaderMyWords(ranges, 0, 0)
        for (line in plain.split('\n')) {
            if (line.isNotBlank()) {
                // A tokenizer failure on any single line discards the whole result, not just that
                // line.
                val tokens = MorphAnalyzer.tokenize(line) ?: return@withContext null
                for (tk in tokens) {
                    // Particles, auxiliary verbs and symbols are never dictionary
                    // entities — skip them so they can't inherit a started word's
                    // learned status.
                    if (tk.pos == "助詞" || tk.pos == "助動詞" || tk.pos == "記号") continue
                    // The base form is tried before the surface, so an inflected token still
                    // matches its dictionary-form entry.
                    val hit = listOf(tk.baseForm, tk.surface).firstOrNull { it in study }
                    if (hit != null) {
                        // getValue cannot throw here because hit was just found in study.
                        val isLearned = study.getValue(hit)
                        ranges.getOrPut(line) { mutableListOf() }.add((tk.start until tk.end) to isLearned)
                        if (isLearned) learned.add(hit) else studying.add(hit)
                    }
                }
            }
        }
        ReaderMyWords(ranges, studying.size, learned.size)
    }

    /** Reader target words: up to 3 started, unlearned words with a due date,
     *  earliest due first, whose lexicon level is at or below the reader level. */
    suspend fun readerTargetWords(): List<String> = withContext(Dispatchers.IO) {
        val ru = uiLang == AppLanguage.RU
        val counts = audioCountsForLearned
        val readerRank = lexLevelRank(readerLevel)
        val out = ArrayList<String>()
        for (st in statDao.startedLex(LEX_SKIP_WORDS)
            .filter { !it.learned(counts) && it.dueDate > 0 }
            .sortedBy { it.dueDate }) {
            // Rows whose entity can't be resolved in the current language are dropped.
            val e = lexEntityFor(st.itemType, st.itemKey, ru) ?: continue
            // Entries without a level are never offered, whatever the reader level.
            if (e.level.isBlank() || lexLevelRank(e.level) > readerRank) continue
            // Several stat rows can resolve to the same word, so the limit counts distinct words.
            if (e.word !in out) {
                out.add(e.word)
                if (out.size == 3) break
            }
        }
        out
    }

    var lexLearningList: List<LexLearningItem>? by mutableStateOf(null)
        private set

    fun loadLexLearningList() {
        // Null means loading; it is replaced once the query finishes.
        lexLearningList = null
        viewModelScope.launch {
            val ru = uiLang == AppLanguage.RU
            // The language and counts are read before the IO switch, so the list reflects the
            // values at call time.
            val counts = audioCountsForLearned
            val out = withContext(Dispatchers.IO) { lexLearningItems(counts, ru) }
            lexLearningList = out
        }
    }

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

    /** Класс регистра слова по пометам в его типе (вежливость, разговорность, сленг, грубость);
     *  null, если таких помет нет. sl и net-sl – один класс. */
    private fun registerClassOf(type: String): String? =
        type.split(' ').firstNotNullOfOrNull { REGISTER_CLASSES[it] }

    /** Порядок альтернатив: сначала более частотные (больший freqRank), при равной частоте –
     *  более лёгкий уровень JLPT. */
    private fun lexAltRank(w: WordEntity): Int = -w.freqRank * 10 + lexLevelRank(w.level)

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
                    ExplainLexMistakeMessage(this@QuizViewModel, q, given, dir, ru)()
                }
            }.getOrNull()
            // stale-guard: пока грузили — вопрос/сессия сменились?
            if (lexQuestion === q && lexChecked && !lexCorrect) lexMistake = msg
        }
    }

    private fun loadLeechHelp(q: LexQuestion, ru: Boolean) {
        val ctx: Application = getApplication()
        viewModelScope.launch {
            val help = runCatching {
                withContext(Dispatchers.IO) {
                    leechHelpText(ctx, q, ru)
                }
            }.getOrNull()
            // This applies the same stale-result guard as explainLexMistake. The identity check on
            // q drops help that finishes after the question has changed.
            if (lexQuestion === q && lexChecked && !lexCorrect) lexLeechHelp = help
        }
    }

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
    private val counterNumbersOnState = mutableStateOf(prefs.getBoolean("ctr_numbers", true))
    // Selected counter levels; persisted under "ctr_levels".
    private val counterLevelsState = mutableStateOf<Set<String>>(prefs.getStringSet("ctr_levels", null)?.toSet() ?: emptySet())
    // Counter score: answered correctly / total answered.
    private val counterScoreState = mutableStateOf(prefs.getInt("ctr_score", 0))
    private val counterTotalState = mutableStateOf(prefs.getInt("ctr_total", 0))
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

    var counterQuestion: CounterQuestion?
        get() = counterQuestionState.value
        private set(question) { counterQuestionState.value = question }

    var counterLoading: Boolean
        get() = counterLoadingState.value
        private set(loading) { counterLoadingState.value = loading }

    var counterAnswer: String
        get() = counterAnswerState.value
        set(answer) { counterAnswerState.value = answer }

    var counterChecked: Boolean
        get() = counterCheckedState.value
        private set(checked) { counterCheckedState.value = checked }

    var counterCorrect: Boolean
        get() = counterCorrectState.value
        private set(correct) { counterCorrectState.value = correct }

    var counterSkipped: Boolean
        get() = counterSkippedState.value
        private set(skipped) { counterSkippedState.value = skipped }

    var counterMistake: String?
        get() = counterMistakeState.value
        private set(mistake) { counterMistakeState.value = mistake }

    var counterMarks: Int
        get() = counterMarksState.value
        private set(marks) { counterMarksState.value = marks }

    var counterNumbersOn: Boolean
        get() = counterNumbersOnState.value
        private set(on) { counterNumbersOnState.value = on }

    fun toggleCounterNumbers() {
        counterNumbersOn = !counterNumbersOn
        // The flipped value is saved, then the question is reloaded so the new setting applies at
        // once.
        prefs.edit().putBoolean("ctr_numbers", counterNumbersOn).apply()
        loadNextCounterQuestion()
    }

    var counterLevels: Set<String>
        get() = counterLevelsState.value
        private set(levels) { counterLevelsState.value = levels }

    // Toggles a level in the counter selection and persists the result.
    fun toggleCounterLevel(level: String) {
        val next = counterLevels.toMutableSet()
        // remove returns false when the level was absent, so the level is added instead.
        if (!next.remove(level)) next.add(level)
        // Removing the last level is ignored, with no save and no reload.
        if (next.isEmpty()) return  // a level must stay selected
        counterLevels = next
        prefs.edit().putStringSet("ctr_levels", next).apply()
        loadNextCounterQuestion()
    }

    var counterScore: Int
        get() = counterScoreState.value
        private set(score) { counterScoreState.value = score }

    var counterTotal: Int
        get() = counterTotalState.value
        private set(total) { counterTotalState.value = total }

    fun resetCounterScore() = resetCounters(listOf("ctr"))

    /** Пул счётных для проверки: обычные + пересечения. */
    private var counterPool: List<CounterQuestion> = emptyList()

    /** Собираем пул один раз (пока его не сбросят): обычные счётные + пересечения с числами. */
    private suspend fun ensureCounterPool() {
        // The pool is built once and kept until resetCounterPool clears it. If the sections give
        // no items, it is rebuilt on every call.
        if (counterPool.isNotEmpty()) return
        // Reuses the counter sections if they were already built, and stores them on first build.
        val sections = referenceCounters.ifEmpty {
            val built = buildCounterSections(); referenceCounters = built; built
        }
        val items = sections.flatMap { it.items }
        val plain = items.map { CounterQuestion(it.word, it.reading, it.senseRu, it.senseEn, it.level) }
        // Пересечения: каждая пара (число, чтение) из Counters.readingShifts — свой вопрос.
        val combos = items.flatMap { item ->
            Counters.readingShifts[item.word].orEmpty().map {
                CounterQuestion(item.word, item.reading, item.senseRu, item.senseEn, item.level,
                    it.first, it.second)
            }
        }
        // Each word gives one question without a number, plus one question per (number, reading)
        // pair in readingShifts.
        counterPool = plain + combos
    }

    fun resetCounterPool() { counterPool = emptyList() }

    /** ID в SRS/статистике. */
    private fun counterStatId(q: CounterQuestion): String = statKey(q.statType, q.statKey)

    /** При ≥5 выбранных уровнях фильтр уровней не применяется; если ничего не осталось — пул без фильтра уровней. */
    private fun servableCounterPool(): List<QuizViewModel.CounterQuestion> {
        val numOk = counterNumbersOn
        // Choosing five or more levels turns the level filter off entirely.
        val anaDone = counterLevels.size >= 5
        // The number filter always applies. If the level filter leaves nothing, the pool is
        // filtered by numbers only, which can still come out empty.
        return counterPool.filter { q ->
            (numOk || !q.withNumber) && (anaDone || q.level in counterLevels)
        }.ifEmpty { counterPool.filter { numOk || !it.withNumber } }
    }

    fun loadNextCounterQuestion() {
        // Clears the previous answer state before the pool loads, so the old result is not shown.
        counterAnswer = ""; counterChecked = false; counterCorrect = false; counterSkipped = false; counterMistake = null
        markShown("ctr")
        counterLoading = true
        viewModelScope.launch {
            ensureCounterPool()
            val servable = servableCounterPool()
            if (servable.isEmpty()) { counterQuestion = null; counterLoading = false; return@launch }
            // SRS: из «зреет сейчас» берём счётное из пула; иначе случайное (не повтор).
            val previousId = counterQuestion?.let { counterStatId(it) }
            // Due SRS items are matched to servable questions by stat id, skipping the one just
            // shown.
            val fromDue = if (srsQueueOn) {
                val byId = servable.associateBy { counterStatId(it) }
                val due = withContext(Dispatchers.IO) { statDao.getDueCounters(System.currentTimeMillis(), 500) }
                due.asSequence().map { statKey(it.itemType, it.itemKey) }
                    .filter { it != previousId }.mapNotNull { byId[it] }.firstOrNull()
            } else null
            // Never repeats the previous question unless it is the only servable one.
            counterQuestion = fromDue ?: servable.filter { counterStatId(it) != previousId }
                .ifEmpty { servable }.random()
            val q = counterQuestion
            if (q == null) { counterMarks = 0; counterLoading = false; return@launch }
            val entry = withContext(Dispatchers.IO) { statDao.get(q.statType, q.statKey) }
            counterMarks = entry?.repetitions ?: 0
            counterLoading = false
        }
    }

    fun counterPrompt(ru: Boolean): String {
        val q = counterQuestion ?: return ""
        val sense = counterSense(q, ru)
        if (!q.withNumber) return sense
        // Фраза со счётным; если её нет — "N · смысл".
        return Counters.countedPhrase(q.word, q.number, ru) ?: "${q.number} · $sense"
    }

    fun counterSubPrompt(ru: Boolean): String {
        val q = counterQuestion ?: return ""
        if (!q.withNumber) return ""
        // Под фразой — смысл счётного.
        return if (Counters.countedPhrase(q.word, q.number, ru) == null) "" else counterSense(q, ru)
    }

    /** Смысл на выбранном языке, fallback на другой язык. */
    private fun counterSense(q: QuizViewModel.CounterQuestion, ru: Boolean): String =
        (if (ru) q.senseRu else q.senseEn).ifBlank { if (ru) q.senseEn else q.senseRu }

    /** Написанная форма под проверку: из Counters.writtenForms, иначе число (кандзи, если есть) + счётное. */
    private fun counterWritten(q: QuizViewModel.CounterQuestion): String =
        Counters.writtenForms["${q.word}:${q.number}"] ?: (AnswerCheck.COUNTER_NUM_KANJI[q.number] ?: q.number.toString()) + q.word

    /** Ожидаемый ответ: написание и чтение (null, если чтение пустое или совпадает с написанием). */
    fun counterAnswerParts(): Pair<String, String?> {
        val q = counterQuestion ?: return "" to null
        // Without a written form, the number kanji or digits go before the word. For example, 12
        // with no kanji entry gives "12" + word.
        if (q.withNumber) return counterWritten(q) to q.numReading
        val reading = q.reading
        // The reading is dropped when it is blank or equal to the word, so it is never shown
        // twice.
        return q.word to (if (reading.isNotBlank() && reading != q.word) reading else null)
    }

    fun counterExpectedAnswer(): String {
        val (written, reading) = counterAnswerParts()
        if (reading == null) return written
        return "$written • $reading"
    }

    fun openReferenceCounterCard(entry: CounterEntry) {
        viewModelScope.launch {
            val row = counterCardRow(entry.word)
            if (row != null) {
                openAnswerEntry(row.word, row.reading, true)
                return@launch
            }
            // Falls back to the first ideograph's kanji card, and does nothing if the word has
            // none.
            entry.word.firstOrNull { isIdeograph(it) }?.let { openKanjiCard(it.toString()) }
        }
    }

    /** Карточка слова для счётного; если её нет — карточка первого иероглифа. */
    fun openCounterCard() {
        val w = counterQuestion?.word ?: return
        viewModelScope.launch {
            val row = counterCardRow(w)
            if (row != null) {
                openAnswerEntry(row.word, row.reading, true)
                return@launch
            }
            w.firstOrNull { isIdeograph(it) }?.let { openKanjiCard(it.toString()) }
        }
    }

    // Picks the dictionary row for a counter word: a row typed as a counter first, then one whose
    // translation reads as a counter sense, then one matching the curated reading, else the first row.
    private suspend fun counterCardRow(word: String): WordEntity? {
        val rows = withContext(Dispatchers.IO) { wordDao.wordRowsByWord(word) }
        if (rows.isEmpty()) return null
        rows.firstOrNull { "ctr" in it.type.split(' ') }?.let { return it }
        rows.firstOrNull { AnswerCheck.isCounterSense(it.translationRu) || AnswerCheck.isCounterSense(it.translationEn) }?.let { return it }
        val reading = Counters.curated.firstOrNull { it.word == word }?.reading
            ?.split(' ')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        rows.firstOrNull { it.reading in reading }?.let { return it }
        return rows.first()
    }

    // Only counters with a reading shift or a note get a reading: curated first, then the dictionary.
    suspend fun counterReadingFor(word: String): String? {
        if (word !in Counters.readingShifts && word !in Counters.notes) return null
        Counters.curated.firstOrNull { it.word == word }?.let { return it.reading }
        withContext(Dispatchers.IO) { wordDao.counterRowByWord(word) }?.let { return it.reading }
        return withContext(Dispatchers.IO) { wordDao.wordRowsByWord(word) }.firstOrNull()?.reading
    }

    fun counterSpeech(): String {
        val (main, extra) = counterAnswerParts()
        return (extra ?: main).substringBefore('/').trim().ifBlank { main }
    }

    fun counterHasCard(): Boolean =
        counterQuestion?.word.orEmpty().any { isIdeograph(it) }

    private fun counterAccepted(q: CounterQuestion): Set<String> =
        AnswerCheck.counterAcceptedForms(q.word, q.reading, q.number, q.numReading)

    fun checkCounterAnswer() {
        val q = counterQuestion ?: return
        if (counterChecked) return
        val given = AnswerCheck.normalizeAnswer(counterAnswer).lowercase()
        if (given.isEmpty()) return
        counterCorrect = counterAccepted(q).contains(given)
        counterChecked = true
        counterMistake = if (!counterCorrect) runCatching {
            val otherCounters = counterPool
                .filter { !it.withNumber }
                .map { AnswerMistakes.CounterRef(it.word, it.reading, it.senseRu, it.senseEn) }
            AnswerMistakes.counter(
                q.word,
                q.reading,
                q.number,
                q.numReading,
                counterAnswer,
                otherCounters,
                uiLang == AppLanguage.RU,
            )
        }.getOrNull() else null
        counterTotal++
        if (counterCorrect) counterScore++
        prefs.edit()
            .putInt("ctr_score", counterScore)
            .putInt("ctr_total", counterTotal)
            .apply()
        logCounterAnswer(q, if (counterCorrect) QuizOutcome.CORRECT else QuizOutcome.WRONG)
        recordStat(q.statType, q.statKey, counterCorrect)
    }

    fun skipCounterQuestion() {
        val q = counterQuestion
        if (q == null || counterChecked) {
            loadNextCounterQuestion()
        } else {
            recordStat(q.statType, q.statKey, correct = false, skipped = true)
            counterSkipped = true
            counterCorrect = false
            counterChecked = true
            logCounterAnswer(q, QuizOutcome.SKIPPED)
        }
    }

    private fun logCounterAnswer(q: CounterQuestion, outcome: QuizOutcome) {
        addTestLogEntry(
            TestLogEntry(
                3,
                q.statKey,
                counterPrompt(uiLang == AppLanguage.RU),
                counterExpectedAnswer(),
                outcome,
            ),
        )
    }

    var trQuestion by mutableStateOf<TransitivityQuestion?>(null); private set
    var trLoading by mutableStateOf(false); private set
    var trAnswer: String by mutableStateOf("")
    var trChecked by mutableStateOf(false); private set
    var trCorrect by mutableStateOf(false); private set
    var trSkipped by mutableStateOf(false); private set
    var trMarks: Int by mutableStateOf(0); private set
    var trLevels: Set<String> by mutableStateOf(prefs.getStringSet("trp_levels", null)?.toSet() ?: emptySet()); private set

    fun toggleTrLevel(level: String) {
        val set = trLevels.toMutableSet()
        if (!set.remove(level)) set.add(level)
        // At least one level must stay selected.
        if (set.isEmpty()) return
        trLevels = set
        prefs.edit().putStringSet("trp_levels", set).apply()
        loadNextTrQuestion()
    }

    var trScore: Int by mutableStateOf(prefs.getInt("trp_score", 0)); private set
    var trTotal: Int by mutableStateOf(prefs.getInt("trp_total", 0)); private set

    fun resetTrScore() {
        resetCounters(listOf("trp"))
    }

    /** UI language; RU selects the Russian texts. */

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
                val ripe = withContext(Dispatchers.IO) { loadDueTransitivityStats() }
                ripe.asSequence()
                    .map { statKey(it.itemType, it.itemKey) }
                    .filter { it != prevId }
                    .mapNotNull { byId[it] }
                    .firstOrNull { cand -> !samePair(prev, cand) }
            } else null) ?: servable.filter { !samePair(prev, it) }.ifEmpty { servable }.random()
            trQuestion = pick
            // A question with no stored stat shows 0 marks.
            trMarks = withContext(Dispatchers.IO) { trStatFor(pick) }?.repetitions ?: 0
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
        recordStat("trp", q.statKey, false, skipped = true)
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

    // ── Vocabulary (Room-backed) ───────────────────────────────────────────────

    // ── Lexicon shared data ────────────────────────────────────────────────────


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
            startupNouns = emptyList(); lexNoAudio = null; synchronized(lexRowCache) { lexRowCache.clear() }; startupLeveledNouns = emptyList()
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

    private suspend fun countDueLexServable(now: Long, ru: Boolean, jp: Int, rus: Int, au: Int): Int {
        var count = 0
        // Read once into a local; null means audio items are not filtered by word.
        val noAudio = lexNoAudio
        // Fetch up to 500 due rows, skip words that can't be served, and count
        // each row once per enabled direction that is due.
        for (w in statDao.getDueLexicon(now, 500, jp, rus, au, LEX_SKIP_WORDS)) {
            if (lexEntityFor(w.itemType, w.itemKey, ru) == null) continue
            // A due time of 0 or below counts as not scheduled, and one after now is not yet due.
            // With now = 100, dueJp = 0 is skipped and dueJp = 100 is counted.
            if (jp == 1 && w.dueJp in 1L..now) count++
            if (rus == 1 && w.dueRu in 1L..now) count++
            if (au == 1 && w.dueAu in 1L..now &&
                (noAudio == null || !noAudio.contains(w.itemKey))) count++
        }
        return count
    }

    private suspend fun countDueCountersServable(now: Long): Int {
        val ids = servableCounterPool().map { counterStatId(it) }.toHashSet()
        // An empty servable pool means nothing can match, so the due-counter query is skipped.
        if (ids.isEmpty()) return 0
        var count = 0
        for (s in statDao.getDueCounters(now, 500)) {
            if (statKey(s.itemType, s.itemKey) in ids) count++
        }
        return count
    }

    // Returns the due counts in the order: conjugation, grammar, lexicon,
    // counters, an always-zero slot, translation.
    private suspend fun computeDueCounts(now: Long): List<Int> {
        val ru = uiLang == AppLanguage.RU
        val lexD = dirFlags()
        // Load the counter and translation pools before counting.
        ensureCounterPool()
        ensureTrPool()
        val gramLessons = grammarCandidateLessons()
        return withContext(Dispatchers.IO) {
            listOf(
                countDueConjServable(now),
                if (gramLessons.isEmpty()) 0 else grammarStatDao.countDue(now, gramLessons),
                countDueLexServable(now, ru, lexD.first, lexD.second, lexD.third),
                countDueCountersServable(now),
                0,
                countDueTrServable(now)
            )
        }
    }

  /** A chosen cloze candidate: its type, form, position and score. */
  private data class ClozePick<T>(val type: T, val form: String, val at: Int, val score: Int)

  var statsData: StatsData? by mutableStateOf(null); private set
  var statsHorizon by mutableStateOf(prefs.getInt("stats_horizon", 0)); private set
  var statsLoading by mutableStateOf(false); private set
  /** Serial for loadStatsScreen: only the newest load applies its result and clears statsLoading. */
  private var statsLoadSerial = 0

  /** Refreshes the due counters, the lexical in-progress count and the capacity flag. */
  fun refreshDueCounts() {
    // Пока SRS выключен, счётчики обнуляются.
    if (!srsEnabled) {
      dueCounts = listOf(0, 0, 0, 0, 0, 0)
      capacityFree = false
      lexInProgress = 0
      return
    }
    viewModelScope.launch {
      val now = System.currentTimeMillis()
      val learnedLevel = 3
      val lexAudioOn = if (audioCountsForLearned) 3 else 0
      val counts = computeDueCounts(now)
      dueCounts = counts
      lexInProgress = withContext(Dispatchers.IO) { countInProgress(learnedLevel, lexAudioOn) }
      // Capacity is only checked when nothing is due.
      capacityFree = counts.sum() <= 0 &&
          withContext(Dispatchers.IO) { checkCalmAhead() }
    }
  }

  /** Спокойно ли впереди: прогноз на завтра и послезавтра меньше max(1, total/14)
   *  по 14 дням прогноза лексики и грамматики. */
  internal suspend fun calmAhead(): Boolean {
    // Local midnight, so the 14-day window starts today.
    val cal = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
    val todayMs = cal.timeInMillis
    val dayMs = 86_400_000L
    val endMs = todayMs + 14 * dayMs
    val counts = IntArray(14)
    fun put(d: Int, c: Int) { counts[d.coerceIn(0, 13)] += c }
    val (lEnabled, lfEnabled, laEnabled) = dirFlags()
    for (r in statDao.dueForecast(todayMs, endMs, lEnabled, lfEnabled, laEnabled, LEX_SKIP_WORDS)) {
      put(r.dayOffset, r.cnt)
    }
    // Грамматика — в тот же прогноз, если есть уроки-кандидаты.
    val grammarCandidates = grammarCandidateLessons()
    if (grammarCandidates.isNotEmpty()) {
      for (r in grammarStatDao.dueForecast(todayMs, endMs, grammarCandidates)) put(r.dayOffset, r.cnt)
    }
    // Offsets below zero are folded into day 0 by put, so zeroing it drops overdue and today's
    // items alike.
    counts[0] = 0 // сегодняшний день не учитывается
    val sum0 = counts.sum()
    // With today zeroed, take(3) sums tomorrow and the day after. For example, 28 due over days
    // 1..13 gives a threshold of max(1, 2.0) = 2; an empty forecast gives 1, so it counts as calm.
    return counts.take(3).sum() < max(1.0, sum0 / 14.0)
  }

  /** Смена горизонта статистики: сохраняет выбор и перезагружает экран. */
  fun selectStatsHorizon(days: Int) {
    // Same horizon: nothing is saved or reloaded.
    if (days == statsHorizon) return
    statsHorizon = days
    prefs.edit().putInt("stats_horizon", days).apply()
    loadStatsScreen()
  }

  // === Экран статистики ============================================================
  /** Грузит StatsData для экрана статистики; результат применяет только последняя загрузка. */
  fun loadStatsScreen() {
    // Increment before launching, so any earlier load still running sees a newer serial and drops
    // its result.
    val serial = ++statsLoadSerial
    viewModelScope.launch {
      statsLoading = true
      val learnedLevel = 3
      val audioOn = if (audioCountsForLearned) 3 else 0
      val (lEnabled, lfEnabled, laEnabled) = dirFlags()
      val dues = if (srsEnabled) computeDueCounts(System.currentTimeMillis()) else null
      // Due counters are published only if no newer load has started since.
      if (serial == statsLoadSerial && dues != null) dueCounts = dues
      val grammarCandidates = grammarCandidateLessons()
      // Read once before the IO call, so the data matches the horizon this load began with.
      val horizon = statsHorizon
      val data = withContext(Dispatchers.IO) {
        loadStatsData(horizon, learnedLevel, audioOn, lEnabled, lfEnabled, laEnabled, grammarCandidates, dues)
      }
      // Результат и флаг загрузки применяет только последняя загрузка.
      if (serial == statsLoadSerial) {
        statsData = data
        // A superseded load leaves statsLoading set; only the newest load clears it.
        statsLoading = false
      }
    }
  }

  private fun tr2(ru: Boolean, en: String, rus: String): String {
    return if (ru) rus else en
  }

    /**
     * An entry has no number; the number and its reading exist only on CounterQuestion.
     */
    data class CounterEntry(
        val word: String,
        val reading: String,
        val senseRu: String,
        val senseEn: String,
        val level: String,
        val pitch: String = "",     // "" = паттерн высоты не задан
    )

    // Плоская форма для построения вопросов. number — число, с которым спрашиваем;
    // "" → само слово.
    data class CounterQuestion(
        val word: String,
        val reading: String,
        val senseRu: String,
        val senseEn: String,
        val level: String,
        val number: String = "",
        val numReading: String = "",
    ) {
        val withNumber get() = number.isNotEmpty()
        /**
         * A question with a number is counted under its own stat type, apart from the bare word,
         * so one word keeps two independent stats.
         */
        val statType get() = if (withNumber) "ctrn" else "ctr"
        // Без числа — слово; с числом — "word:num".
        val statKey get() = if (withNumber) "$word:$number" else word
    }

    data class CounterSection(val ru: String, val en: String, val items: List<CounterEntry>)

    data class DisputeRequest(val entry: TestLogEntry, val shotPath: String?)
    data class DeconjHit(val word: String, val reading: String, val ru: String, val en: String, val type: String, val form: DeconjForm)

    data class TransitivityQuestion(
        val viWord: String,
        val viReading: String,
        val vtWord: String,
        val vtReading: String,
        val vi: PairGloss,
        val vt: PairGloss,
        val level: String,
        val askVt: Boolean,  // true → ask vt.word from vi.word; false → ask vi.word from vt.word
    ) {
        // Generic source/target, regardless of direction.
        val srcWord: String get() = if (askVt) viWord else vtWord
        val srcReading: String get() = if (askVt) viReading else vtReading
        val tgtWord: String get() = if (askVt) vtWord else viWord
        val tgtReading: String get() = if (askVt) vtReading else viReading
        /**
         * tgtRole and srcRole are always opposite: the target is 他 when askVt is true.
         */
        val tgtRole: String get() = if (askVt) "他" else "自"
        val srcRole: String get() = if (askVt) "自" else "他"
        /**
         * The particles follow the role: the intransitive side takes が and the transitive side
         * takes を, so the two sides swap together with askVt.
         */
        val srcParticle: String get() = if (askVt) "が" else "を"
        val tgtParticle: String get() = if (askVt) "を" else "が"
        /**
         * Returns the Russian gloss when ru is true, otherwise the English one.
         */
        fun srcGloss(ru: Boolean): String = (if (askVt) vi else vt).let { if (ru) it.ru else it.en }
        fun tgtGloss(ru: Boolean): String = (if (askVt) vt else vi).let { if (ru) it.ru else it.en }
        /**
         * The key includes the direction, so asking vt from vi and vi from vt for the same pair
         * are tracked as separate stat rows; for example, srcWord "A" and tgtWord "B" give "A→B".
         */
        val statKey: String get() = "$srcWord→$tgtWord"
    }

    /** One row of the Lexicon tab — a word surface and its progress. */
    data class LexLearningItem(
        val itemType: String,
        val word: String,
        val reading: String,
        val meaning: String,
        val level: String,
        val jp: Int,
        val ru: Int,
        val au: Int?,
        val nextDue: Long,
        val cardType: String,       // raw card type
        val translationRu: String,
        val translationEn: String,
        /** Total recorded failures. */
        val misses: Int = 0,
        val leech: Boolean = false,
    )

    data class ReaderMyWords(
        val marks: Map<String, List<Pair<IntRange, Boolean>>>,
        val learning: Int,
        val learned: Int,
    )

    // Mark histogram for the word-progress section, plus the in-progress count.
    internal class LexProgress(
        val inProgress: Int,
        val histogram: List<MarkBucket>,
    )

    // ── Data ────────────────────────────────────────────

    internal data class StatOutcome(val row: WordStatEntity, val penalty: Boolean)

    data class RadicalEntry(
        val radical: Radical,
        val strokes: Int,
        val kanji: List<String>,
        val hasCard: Boolean,
    )

    init {
        // Start-up loads. Colour schemes come from prefs; favourites and hidden words go first
        // because the quiz pickers filter by them; checkCsvAndLoad imports the bundled words
        // when the table is empty or the bundled version changed, then loads the word lists
        // (and, at their end, the reference tables); the morph analyzer warms up last.
        loadSchemes()
        loadFavorites()
        loadHidden()
        checkCsvAndLoad()
        warmUpMorph()
    }

    // --- grammar/theory tab and the reference catalogue ---
    /** The grammar page shows the reference catalogue (true) or the lessons (false). */
    var theoryReference by mutableStateOf(false)
    /** The reference pane open; LIST is the catalogue. */
    var refPane by mutableStateOf(RefPane.LIST)
    /** Queries, selections and list positions of the reference panes, kept across pane switches. */
    val refNav = RefNavState()

    // --- cards ---
    /** Text of the global preview shown over a card; the card's close button closes it first. */
    val globalPreviewText = mutableStateOf<String?>(null)

    fun closeGlobalPreview() { globalPreviewText.value = null }
    // --- quiz tab ---

    /** «Не учить» in the learning list: the word is hidden from the quiz; the list reloads. */
    fun skipLexLearning(item: LexLearningItem) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { SkipLexLearningUpsert(item, this@QuizViewModel)() }
            loadHidden()
            loadLexLearningList()
            refreshDueCounts()
        }
    }

    /** «Сбросить»: the word's stats go back to new; [done] gets the stats before the reset. */
    fun resetLexLearning(item: LexLearningItem, done: (WordStatEntity?) -> Unit) {
        viewModelScope.launch {
            resetLexLearningWork(item) { prev ->
                done(prev)
                loadLexLearningList()
            }
        }
    }

    /** Undo of a skip: the word is shown in the quiz again. */
    fun undoSkipLexLearning(item: LexLearningItem) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { undoSkipLexLearningStore(item) }
            loadHidden()
            loadLexLearningList()
            refreshDueCounts()
        }
    }

    /** Undo of a reset: the stats saved before it are written back. */
    fun undoResetLexLearning(item: LexLearningItem, old: WordStatEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { undoResetLexLearningStore(old) }
            loadLexLearningList()
            refreshDueCounts()
            syncPushSrsSoon()
        }
    }

    // --- quiz II (grammar, counters, transitivity, mixed, stats) ---

    /**
     * The bundled starting pool of grammar tasks (assets/jcore_grammar_tasks.json), copied to the
     * cache file while nothing has downloaded one; a download replaces it (its version is 0).
     */
    private fun seedBundledGrammarTasks(file: File) {
        if (file.exists()) return
        runCatching {
            getApplication<Application>().assets.open("jcore_grammar_tasks.json").use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
    }
    // --- vocabulary quiz ---

    /** The typed answer of the vocabulary quiz; edits after the check are ignored. */
    fun onAnswerChange(answer: String) {
        if (!lexChecked) lexAnswer = answer
    }

    /** Stat row type of a vocabulary question's word ("lex:verb", "lex:noun", …). */
    private fun lexQuestionStatType(q: LexQuestion): String = lexStatType(cardTypeFor(q.type.substringBefore(' ')))

    /**
     * Checks the typed answer: right (counted, one mark up), a near miss or another fitting word
     * (neither counted nor penalised), or wrong (counted, with the mistake note and, for a hard
     * word, its help). Japanese answers are checked in RU_TO_JP, meanings in the other directions.
     */
    fun checkLexAnswer() {
        val q = lexQuestion ?: return
        if (lexChecked || lexLoading) return
        val given = lexAnswer.trim()
        if (given.isEmpty()) return
        val ru = uiLang == AppLanguage.RU
        val dir = lexDirection
        val correct = if (dir.answerInJp) lexMatchesJp(q, given) else lexMatchesMeaning(q, given, ru)
        val also = !correct && dir.answerInJp && q.loose.any { (w, r) ->
            given == w || AnswerCheck.splitReadings(r).any { it == given || KanaRomaji.convert(it) == given.lowercase() }
        }
        val near = !correct && !also && !dir.answerInJp && lexNearMeaning(q, given, ru)
        lexCorrect = correct; lexAlso = also; lexNear = near
        lexChecked = true
        val outcome = when {
            correct -> QuizOutcome.CORRECT
            also -> QuizOutcome.ALSO
            near -> QuizOutcome.NEAR
            else -> QuizOutcome.WRONG
        }
        if (correct || outcome == QuizOutcome.WRONG) {
            lexTotal++
            if (correct) lexScore++
            prefs.edit().putInt("lex_score", lexScore).putInt("lex_total", lexTotal).apply()
            recordStat(lexQuestionStatType(q), q.word, correct, dir)
        }
        logLexAnswer(q, outcome, ru)
        if (outcome == QuizOutcome.WRONG) {
            explainLexMistake(q, given, dir, ru)
            if (lexLeech) loadLeechHelp(q, ru)
        }
    }

    /** Skip (the second tap of the skip button): the answer is shown and one mark comes off this
     *  direction; once checked, it moves on to the next question. */
    fun skipCurrentLexQuestion() {
        val q = lexQuestion
        if (q == null || lexChecked) { loadNextLexQuestion(); return }
        recordStat(lexQuestionStatType(q), q.word, false, lexDirection, skipped = true)
        lexSkipped = true
        lexCorrect = false
        lexChecked = true
        logLexAnswer(q, QuizOutcome.SKIPPED, uiLang == AppLanguage.RU)
    }

    fun nextLexQuestion() = loadNextLexQuestion()

    /** Moves on to another question without marking the current one. */
    fun skipLexQuestion() = loadNextLexQuestion()

    private fun logLexAnswer(q: LexQuestion, outcome: QuizOutcome, ru: Boolean) {
        val prompt = if (lexDirection.answerInJp) lexPromptMeaning(ru) else q.word
        val answer = if (lexDirection.answerInJp) lexAnswerForms().take(1).joinToString { (f, g) -> if (g.isEmpty()) f else "$f ($g)" }
            else lexMeaningOf(q, ru)
        addTestLogEntry(TestLogEntry(2, q.word, prompt, answer, outcome))
    }

    private fun lexMeaningOf(q: LexQuestion, ru: Boolean): String =
        q.promptSenseFull ?: (if (ru) q.translationRu else q.translationEn)

    /** Before the check: what kind of answer is asked; after it: the answer itself. */
    fun lexExpectedAnswer(ru: Boolean): String {
        val q = lexQuestion ?: return ""
        if (!lexChecked) return if (lexDirection.answerInJp) {
            if (ru) "Ответ – японское слово: кандзи, кана или ромадзи." else "Answer with the Japanese word: kanji, kana or romaji."
        } else {
            if (ru) "Ответ – значение слова по-русски." else "Answer with the word's meaning in English."
        }
        return if (lexDirection.answerInJp) lexAnswerForms().joinToString(", ") { (f, g) -> if (g.isEmpty()) f else "$f ($g)" }
            else lexMeaningOf(q, ru)
    }

    /** The meaning asked in RU_TO_JP: the chosen sense, else all the word's senses. */
    fun lexPromptMeaning(ru: Boolean): String {
        val q = lexQuestion ?: return ""
        return q.promptSense ?: (if (ru) q.translationRu else q.translationEn)
    }

    /** The line under the meaning prompt: the word's part of speech and level. */
    fun lexSubPrompt(ru: Boolean): String {
        val q = lexQuestion ?: return ""
        val token = q.type.substringBefore(' ')
        val pos = LEX_POS_ALL.firstOrNull { token in lexTokensFor(it) }?.let { if (ru) posRuName(it) else it }
        return listOfNotNull(pos, q.level.ifBlank { null }).joinToString(" · ")
    }

    /** Accepted Japanese answers shown once RU_TO_JP is revealed: (form, reading when it differs). */
    fun lexAnswerForms(): List<Pair<String, String>> {
        val q = lexQuestion ?: return emptyList()
        return (listOf(q.word to q.reading) + q.alts).distinct()
            .map { (w, r) -> w to (if (r.isBlank() || r == w) "" else r) }
    }

    /** A tap on the revealed word opens its mini card. */
    fun toggleLexAnswer() {
        val q = lexQuestion ?: return
        openLexMini(q.word, q.reading)
    }

    /** A tap on the revealed translation opens the word's mini card. */
    fun openTranslation(q: LexQuestion) = openLexMini(q.word, q.reading)

    suspend fun lexAutoSpeakEffect(speech: String) = autoSpeakLexicon(this, speech)

    /** The learning list and the hidden words, opened from the vocabulary quiz's ⋮ menu. */
    var lexLearningOpen by mutableStateOf(false)
    var hiddenWordsOpen by mutableStateOf(false)
}

/** Words sharing one of the probe's synonym senses, queried sense by sense. */
suspend fun QuizViewModel.lexSynonymAlternatives(
    probe: String, ru: Boolean, entity: WordEntity
): List<WordEntity> {
    val out = ArrayList<WordEntity>()
    // Results are appended sense by sense, without removing duplicates across senses.
    for (s in AnswerCheck.synonymSenseProbes(probe))
        out += wordDao.wordsWithSense(s, ru, entity.word, entity.reading)
    return out
}
