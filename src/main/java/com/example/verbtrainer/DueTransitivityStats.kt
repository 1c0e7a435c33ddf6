/*
 * Queries statDao for due transitivity stats, passing the current epoch milliseconds and 500.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadDueTransitivityStats(): List<WordStatEntity> {
    val now = System.currentTimeMillis()
    return statDao.getDueTransitivity(now, 500)
}
