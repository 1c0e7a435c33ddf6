/*
 * Looks up the stored word stat for a type and key, if any.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.recordStatPrev(type: String, key: String): WordStatEntity? = statDao.get(type, key)
