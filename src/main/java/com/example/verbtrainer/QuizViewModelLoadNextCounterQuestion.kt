/*
 * Picks one due counter and sets state to its quiz screen. Due stats are read on the IO
 * dispatcher, one becomes currentDue, its stat row is fetched, and the A and B checks choose a
 * Choose, Ask or Date state.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun QuizViewModel.loadNextCounterQuestion() {
    val dueWordsRaw = CounterQuizDue(withContext(Dispatchers.IO) { loadDueCounters() }, wordCount)
    if (dueWordsRaw.isEmpty()) { state = QuizState.Loading("Нет счётчиков к завершению на сегодня"); return }
    // mod keeps the index in range and non-negative: dayIdx 7 with 3 due items picks index 1.
    currentDue = dueWordsRaw[ctr.dayIdx.mod(dueWordsRaw.size)]
    state = QuizState.Loading("")
    val stat = withContext(Dispatchers.IO) { getCounterStat(currentDue) }
    val cA = CounterQuizPromptA(stat, currentDue, wordCount)
    val cB = CounterQuizPromptB(stat, currentDue, wordCount)
    // The first true check wins; if its builder returns null, state stays Loading("").
    when {
        cA -> QuizPromptA(stat, wordCount)?.let { state = QuizState.Choose(it) }
        cB -> QuizPromptB(stat, prefs.quizMode, wordCount)?.let { state = QuizState.Ask(it) }
        else -> QuizPromptC(stat, wordCount)?.let { state = QuizState.Date(it) }
    }
}

private suspend fun QuizViewModel.getCounterStat(dueWord: QuizViewModel.CounterQuestion): WordStatEntity? =
    statDao.get(dueWord.statType, dueWord.statKey)

private suspend fun QuizViewModel.loadDueCounters(): List<WordStatEntity> =
    statDao.getDueCounters(System.currentTimeMillis(), 500)
