/*
 * Restores a saved word stat by upsert, refreshing only its lastSeen time.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.undoResetLexLearningStore(old: WordStatEntity) {
    statDao.upsert(
        old.copy(
            lastSeen = System.currentTimeMillis()
        )
    )
}
