/*
 * Reads the stat row stored under the "trp" type for the question's statKey.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.trStatFor(q: QuizViewModel.TransitivityQuestion): WordStatEntity? {
    val dao = statDao
    val statKey = q.statKey
    return dao.get("trp", statKey)
}
