/*
 * Reads a word's stat row; the type key uses only the text before the first space.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.statOfWord(e: WordEntity): WordStatEntity? {
    val dao = statDao
    val s = lexStatType(cardTypeFor(e.type.substringBefore(' ')))
    val word = e.word
    return dao.get(s, word)
}
