package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    internal val grammarStatDao = AppDatabase.get(getApplication()).grammarStatDao()

    // Кэш пула заданий по темам. Пул перечитывается из файла кэша только тогда,
    // когда метка файла изменилась по сравнению с сохранённой.
    private var grammarPoolCache: Map<String, List<GrammarTaskItem>>? = null
    private var grammarPoolStamp = 0L

    private suspend fun grammarTasksPool(): Map<String, List<GrammarTaskItem>> {
        val file = grammarTasksCacheFile()
        // The stamp is read before loading, so if the file changes during the load, the stored
        // stamp is older and the next call reloads.
        val stamp = withContext(Dispatchers.IO) { grammarTasksPoolStamp(file) }
        val cached = grammarPoolCache
        // Both checks are needed: while the cache is null, a matching stamp alone (including the
        // initial 0) does not count as a hit.
        if (cached != null && stamp == grammarPoolStamp) return cached
        val fresh = withContext(Dispatchers.IO) { loadGrammarTasksPool(file) }
        grammarPoolCache = fresh
        grammarPoolStamp = stamp
        return fresh
    }

    // Темы для грамматики — выученные (grammarStudied), у которых в пуле есть
    // хотя бы одно задание выбранной колоды grammarPracticeCourse.
    private suspend fun grammarCandidateLessons(): List<String> {
        val studied = getGrammarStudied()
        if (studied.isEmpty()) return emptyList()
        val course = getGrammarPracticeCourse()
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
        val course = getGrammarPracticeCourse()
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

    private val grammarScoreState = mutableStateOf(0)
    var grammarScore: Int
        get() = grammarScoreState.value
        internal set(value) { grammarScoreState.value = value }

    private val grammarAnsweredState = mutableStateOf(0)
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
            grammarAttempts = withContext(Dispatchers.IO) { fetchGrammarAttempts() }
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
            withContext(Dispatchers.IO) { clearGrammarAttemptsStore() }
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
}
