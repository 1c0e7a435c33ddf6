/*
 * Resets a word's stats on the IO dispatcher, passes the prior row to the callback, then refreshes
 * due counts and queues a sync.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun QuizViewModel.resetLexLearningWork(item: QuizViewModel.LexLearningItem, done: (prev: WordStatEntity?) -> Unit) {
    val prev = withContext(Dispatchers.IO) { resetStatEntry(item) }
    // The callback gets null when the word had no stat row, since nothing was reset.
    done(prev)
    refreshDueCounts()
    syncPushSrsSoon()
}
