/*
 * Queries wordsWithSense with the given first string and ru flag, plus the entry's word and
 * reading.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.wordsWithSenseLike(first: String, ru: Boolean, e: WordEntity): List<WordEntity> {
    val dao = wordDao
    val word = e.word
    val reading = e.reading
    return dao.wordsWithSense(first, ru, word, reading)
}
