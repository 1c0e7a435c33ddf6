/*
 * Looks up a word by its text on the IO dispatcher and adds it to favorites, reporting through
 * onDone whether the word was found.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Добавить слово в лексику по тексту — из БД по полю [WordEntity.word].
 */
internal suspend fun addWordToFavoritesByText(model: QuizViewModel, w: String, onDone: (Boolean) -> Unit) {
    val word = withContext(Dispatchers.IO) { model.wordDao.getByWord(w) }
    if (word == null) {
        onDone(false); return
    }
    // Unrecognised types become noun, so an unknown type such as "phrase" is saved as a noun.
    val t = when (word.type) {
        "kanji" -> "kanji"; "verb" -> "verb"; "adj" -> "adjective"; else -> "noun"
    }
    // An existing favorite is not toggled again, which keeps it in place.
    if (model.isFavorite(t, word.word)) {
        onDone(true); return
    }
    model.toggleFavorite(
        FavoriteEntity(t, word.word, word.reading, word.translationRu, word.translationEn, word.level)
    )
    onDone(true)
}
