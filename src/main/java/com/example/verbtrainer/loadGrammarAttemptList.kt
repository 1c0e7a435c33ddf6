/*
 * Loads grammar attempts through the DAO's recent query, passing it 100.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadGrammarAttemptList(): List<GrammarAttemptEntity> = grammarAttemptDao.recent(100)
