/*
 * Builds the StatsData snapshot for the statistics screen by querying the word, grammar, form,
 * counter, transitivity and review-log DAOs and folding their rows into level coverage, a per-day
 * workload forecast, retention, weakest items and mark histograms. The queries run one after
 * another in a single suspend call, and only the lexical progress query is moved onto the IO
 * dispatcher. The reps and auReps thresholds decide what counts as learned throughout, and the
 * optional today list replaces the first forecast row.
 */
package com.example.verbtrainer

import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun QuizViewModel.loadStatsData(
    horizon: Int, reps: Int, auReps: Int, fJp: Int, fRu: Int, fAu: Int,
    grammarLessons: List<String>, today: List<Int>?
): StatsData {
    // Local midnight in milliseconds; forecast day offsets and the horizon end are measured from
    // it, so a horizon of 7 ends 7 × 86,400,000 ms later.
    val dayStart = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    val horizonMs = dayStart + horizon * 86_400_000L

    val totalByLvl = wordDao.countByLevel().associate { it.level to it.cnt }
    val learnedMap = statDao.learnedByLevel(reps, auReps).associate { it.level to it.cnt }
    // Levels absent from either query fall back to 0, so every entry of STATS_LEVELS appears even
    // when it has no words.
    val levels = STATS_LEVELS.map { LevelCoverage(it, learnedMap[it] ?: 0, totalByLvl[it] ?: 0) }
    val noLvl = statDao.noLevelProgress(reps, auReps)
    val gLearned = grammarStatDao.countLearned(reps); val gTotal = grammarStudied.size
    val qLearned = formMarkDao.countLearned(reps); val qStarted = formMarkDao.countStarted()
    val qTotal = formMarkDao.collected(reps)
    val cLearned = statDao.countCountersLearned(reps); val cStarted = statDao.countCountersStarted()
    val tLearned = statDao.countTransitivityLearned(reps); val tStarted = statDao.countTransitivityStarted()
    val cHist = statDao.counterMarksHistogram(reps)
    // Sums marks times count over every histogram row, not only over learned counters.
    var cLearnedMarks = 0; for (h in cHist) cLearnedMarks += h.marks * h.cnt
    // Partly marked counters (1 to reps − 1) fall into three equal-width buckets; with reps 6 the
    // width is 2, so marks 1–2 go to bucket 0, 3–4 to bucket 1 and 5 to bucket 2.
    val cHistW = reps / 3.0; val cHistBuckets = IntArray(3)
    for (h in cHist) if (h.marks in 1 until reps) {
        val b = ((h.marks - 1) / cHistW).toInt().coerceIn(0, 2); cHistBuckets[b] += h.cnt
    }

    // Columns: 0 "lex:" items, 1 other word items, 2 grammar, 3 counters, 4 transitivity
    val forecast = Array(horizon) { IntArray(5) }
    // Offsets are clamped to the horizon, so rows before today land on day 0 and rows beyond the
    // horizon land on the last day.
    fun add(dayOffset: Int, col: Int, n: Int) { val d = dayOffset.coerceIn(0, horizon - 1); forecast[d][col] += n }
    for (r in statDao.dueForecast(dayStart, horizonMs, fJp, fRu, fAu, LEX_SKIP_WORDS))
        add(r.dayOffset, if (!r.itemType.startsWith("lex:")) 1 else 0, r.cnt)
    // The grammar query runs only when lessons are given.
    if (grammarLessons.isNotEmpty()) for (r in grammarStatDao.dueForecast(dayStart, horizonMs, grammarLessons))
        add(r.dayOffset, 2, r.cnt)
    for (r in statDao.counterForecast(dayStart, horizonMs))
        add(r.dayOffset, 3, r.cnt)
    for (r in statDao.transitivityForecast(dayStart, horizonMs))
        add(r.dayOffset, 4, r.cnt)
    // Today's row takes the counts passed in by the caller
    if (today != null) {
        // Today's values are overwritten, not added, using a different index order: entry 2 goes
        // to column 0, 0 to 1, 1 to 2, 3 to 3 and 5 to 4; entry 4 is not used and missing entries
        // become 0.
        forecast[0][0] = today.getOrElse(2) { 0 }; forecast[0][1] = today.getOrElse(0) { 0 }
        forecast[0][2] = today.getOrElse(1) { 0 }; forecast[0][3] = today.getOrElse(3) { 0 }
        forecast[0][4] = today.getOrElse(5) { 0 }
    }

    val allShown = (statDao.sumShown() ?: 0) + (grammarStatDao.sumShown() ?: 0)

    val logCount = reviewLogDao.count()
    val retSince = System.currentTimeMillis() - 90L * 86_400_000L
    // Retention covers the last 90 days, with rows summed per logSection and ordered by section.
    val sectionRetention = reviewLogDao.retention(21, retSince)
        .groupBy { logSection(it.itemType) }
        .map { (s, rows) -> SectionRetention(s, rows.sumOf { it.n }, rows.sumOf { it.ok }) }
        .sortedBy { it.section }
    val correct = (statDao.sumCorrect() ?: 0) + (grammarStatDao.sumCorrect() ?: 0)
    val worstWords = statDao.worstAccuracy(4, 8)
        .map { ProblemItem(it.itemKey, it.itemType, it.timesCorrect, it.timesShown, false) }
    val worstGram = grammarStatDao.worstAccuracy(4, 8)
        .map { g -> val s = GRAMMAR_SECTIONS.find { it.id == g.lessonId }
            ProblemItem(s?.id ?: g.lessonId, "grammar", g.timesCorrect, g.timesShown, true) }
    // Word and grammar items are merged and ordered by correct/shown ascending, keeping the 8
    // lowest.
    val worstItems = (worstWords + worstGram).sortedBy { it.correct.toDouble() / it.shown }.take(8)
    // For example, reps 5 gives 10, or 15 when auReps is positive.
    val maxMarks = reps * (if (auReps > 0) 3 else 2)

    val prog = withContext(Dispatchers.IO) { lexProgress(reps, auReps, uiLang == AppLanguage.RU) }
    val total = prog.histogram.sumOf { it.cnt }
    val lexLearned = prog.histogram.filter { it.marks >= maxMarks }.sumOf { it.cnt }
    val lexMarksSum = prog.histogram.sumOf { it.marks * it.cnt }
    // With maxMarks 15 the width is 5, so marks 1–5 go to bucket 0, 6–10 to bucket 1 and 11–14 to
    // bucket 2; learned and unmarked words are skipped.
    val histW = maxMarks / 3.0
    val histBuckets = IntArray(3)
    for (h in prog.histogram) {
        if (h.marks >= maxMarks) continue
        if (h.marks <= 0) continue
        val b = ((h.marks - 1) / histW).toInt().coerceIn(0, 2)
        histBuckets[b] += h.cnt
    }

    return StatsData(
        coverage = levels,
        noLevelLearned = noLvl.learned,
        noLevelStarted = noLvl.started,
        grammarLearned = gLearned, grammarStarted = gTotal, grammarTotal = GRAMMAR_SECTIONS.size,
        load = forecast.map { it.toList() },
        dueToday = today?.let { forecast.firstOrNull()?.toList() } ?: listOf(0, 0, 0, 0, 0),
        retentionShown = allShown, retentionCorrect = correct,
        inProgress = prog.inProgress,
        problems = worstItems,
        marksCollected = lexMarksSum,
        marksTotal = total * maxMarks,
        marksMax = maxMarks,
        marksBuckets = histBuckets.toList(),
        marksLearned = lexLearned,
        formsLearned = qLearned, formsStarted = qStarted,
        formsCollected = qTotal,
        countersLearned = cLearned, countersStarted = cStarted,
        countersMarksCollected = cLearnedMarks, countersMarksMax = reps,
        countersMarksBuckets = cHistBuckets.toList(),
        trLearned = tLearned, trStarted = tStarted,
        grammarMuteLeft = grammarMuteMinutesLeft,
        reviewLogCount = logCount, matureRetention = sectionRetention)
}
