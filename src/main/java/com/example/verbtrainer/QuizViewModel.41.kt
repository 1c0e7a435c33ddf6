package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

  private val db = VerbDatabase.get(application)
  private val statDao = db.wordStatDao()
  private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
  private val grammarStatDao = db.grammarStatDao()

  /** A chosen cloze candidate: its type, form, position and score. */
  private data class ClozePick<T>(val type: T, val form: String, val at: Int, val score: Int)

  var statsData: StatsData? by mutableStateOf(null); private set
  var statsHorizon by mutableStateOf(0); private set
  var statsLoading by mutableStateOf(false); private set
  /** Serial for loadStatsScreen: only the newest load applies its result and clears statsLoading. */
  private var statsLoadSerial = 0

  /** Refreshes the due counters, the lexical in-progress count and the capacity flag. */
  fun refreshDueCounts() {
    // Пока SRS выключен, счётчики обнуляются.
    if (!srsEnabled) {
      setDueCounts(listOf(0, 0, 0, 0, 0, 0))
      setCapacityFree(false)
      setLexInProgress(0)
      return
    }
    viewModelScope.launch {
      val now = System.currentTimeMillis()
      val learnedLevel = 3
      val lexAudioOn = if (audioCountsForLearned) 3 else 0
      val counts = computeDueCounts(now)
      setDueCounts(counts)
      setLexInProgress(withContext(Dispatchers.IO) { countLexInProgress(learnedLevel, lexAudioOn) })
      // Capacity is only checked when nothing is due.
      setCapacityFree(
        counts.sum() <= 0 &&
          withContext(Dispatchers.IO) { checkCapacityFree() }
      )
    }
  }

  /** Спокойно ли впереди: прогноз на завтра и послезавтра меньше max(1, total/14)
   *  по 14 дням прогноза лексики и грамматики. */
  private suspend fun calmAhead(): Boolean {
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
      if (serial == statsLoadSerial && dues != null) setDueCounts(dues)
      val grammarCandidates = grammarCandidateLessons()
      // Read once before the IO call, so the data matches the horizon this load began with.
      val horizon = statsHorizon
      val data = withContext(Dispatchers.IO) {
        buildStatsData(horizon, learnedLevel, audioOn, lEnabled, lfEnabled, laEnabled, grammarCandidates, dues)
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
}
