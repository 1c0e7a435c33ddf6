/*
 * Delegates straight to lexOwnerRow, returning its possibly null word row.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.lexOwnerFor(picked: WordEntity): WordEntity? = lexOwnerRow(picked)
