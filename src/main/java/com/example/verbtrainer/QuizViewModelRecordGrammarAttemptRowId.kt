/*
 * Inserts a grammar attempt, trims the table to 100, and returns the insert's row id.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.insertGrammarAttempt(entry: GrammarAttemptEntity): Long {
        val id = grammarAttemptDao.insert(entry)
        grammarAttemptDao.trim(100)
        return id
    }
