/*
 * Undoes a skip by deleting the hidden entry keyed by cardType and word.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.undoSkipLexLearningStore(item: QuizViewModel.LexLearningItem) {
    hiddenDao.delete(item.cardType, item.word)
}
