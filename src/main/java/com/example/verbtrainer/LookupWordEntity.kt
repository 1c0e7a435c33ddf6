package com.example.verbtrainer

// Tries the most specific lookups first and falls back to a plain word match.
internal suspend fun QuizViewModel.lookupWordEntity(
    isKanji: Boolean,
    word: String,
    reading: String,
): WordEntity? {
    return if (isKanji) {
        // Kanji try the character lookup before the generic word match.
        wordDao.kanjiByChar(word) ?: wordDao.getByWord(word)
    } else {
        when {
            // The word-plus-reading entry comes first; a blank reading skips every reading-based
            // query.
            reading.isNotBlank() ->
                wordDao.entryByWordReading(word, reading)
                    ?: wordDao.entriesByWord(word).firstOrNull()
                    ?: wordDao.getByWordReading(word, reading)
                    ?: wordDao.getByWord(word)
            else -> wordDao.entriesByWord(word).firstOrNull() ?: wordDao.getByWord(word)
        }
    }
}
