/*
 * Runs lookupWordEntity on Dispatchers.IO, then passes its possibly null result to onResult back
 * on the caller's context.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun QuizViewModel.lookupWordAndReport(
    isKanji: Boolean,
    word: String,
    reading: String,
    onResult: (WordEntity?) -> Unit,
) {
    val w: WordEntity? = withContext(Dispatchers.IO) {
        lookupWordEntity(isKanji, word, reading)
    }
    onResult(w)
}
