/*
 * Suspends while fetching every word statistic row from the view model's statDao.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadAllWordStats(): List<WordStatEntity> = statDao.getAll()
