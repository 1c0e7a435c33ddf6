package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    internal val prefs: SharedPreferences
    internal var uiLang: AppLanguage

    // Уровни словаря без пустого значения.
    internal fun getLvlList(): List<String> =
        dictLevels.filter { it.isNotEmpty() }
    // 1, если среди уровней словаря есть пустой (слова без уровня), иначе 0.
    internal fun getLvlEmpty(): Int = if (dictLevels.contains("")) 1 else 0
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

    private var grammarCourseState = mutableStateOf(GrammarCourse.JLPT)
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
    private var grammarStudiedState = mutableStateOf<Set<String>>(emptySet())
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

    private var quizSectionState = mutableStateOf(0)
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



    private var readerLevelState = mutableStateOf("N5")
    var readerLevel: String
        get() = readerLevelState.value
        private set(value) { readerLevelState.value = value }

    fun changeReaderLevel(level: String) {
        if (level == readerLevel) return
        readerLevel = level
        prefs.edit().putString("reader_level", level).apply()
    }

    // === Практика грамматики ===

    private var grammarPracticeCourseState = mutableStateOf("N5")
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

}
