/*
 * Fetches a word's stat row, keyed by lexStatType of its card type and the word text.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.statOfFreshWord(w: WordEntity): WordStatEntity? {
    val dao = statDao
    val s = lexStatType(cardTypeFor(w.type.substringBefore(' ')))
    val word = w.word
    return dao.get(s, word)
}
