package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves the word off the main thread; offers a choice when it has entries,
 *  otherwise opens the plain word entry. Calls onMissing when nothing resolves. */
suspend fun openEntryChoice(
    model: QuizViewModel,
    word: String,
    reading: String,
    isQuestion: Boolean = false,
    onChoice: (ResolvedWord) -> Unit,
    onMissing: () -> Unit
) {
    // withContext resumes on the caller's dispatcher, so the callbacks and openWordEntry run there
    // rather than on IO.
    val w = withContext(Dispatchers.IO) { resolveWord(model, word, reading, isQuestion) }
    // A resolved word with no entries skips the choice.
    if (w == null) onMissing()
    else if (w.entries.isEmpty()) model.openWordEntry(w.word, w.reading, w.type)
    else onChoice(w)
}

/** The dictionary row for the word and reading as a resolved word (its duplicate's owner if any). */
private suspend fun resolveWord(model: QuizViewModel, word: String, reading: String, isQuestion: Boolean): ResolvedWord? {
    val e = model.wordDao.getByWordReading(word, reading) ?: return null
    return model.canonicalize(ResolvedWord.from(e, isQuestion))
}
