/*
 * Resolves a word and its reading into a ResolvedWord for display, combining the entries built for
 * that word with the best matching stored row.
 */
package com.example.verbtrainer

class ResolveWordLookup(
    private val viewModel: QuizViewModel,
    private val word: String,
    private val reading: String,
    private val isQuestion: Boolean
) {
    suspend operator fun invoke(): ResolvedWord? {
        val entries = viewModel.buildEntries(
            viewModel.wordDao.entriesByWord(word),
            word,
            reading,
            true
        )
        // Prefers the exact word-and-reading row, then any row for the word. If neither exists, it
        // returns null and the built entries are dropped.
        val row = viewModel.wordDao.entryByWordReading(word, reading)
            ?: viewModel.wordDao.getByWord(word)
            ?: return null
        // Only the first space-separated token of the row's type is kept. The surface is the
        // queried word, with no form and an empty range.
        return ResolvedWord(
            word = row.word,
            reading = row.reading,
            ru = row.translationRu,
            en = row.translationEn,
            type = row.type.substringBefore(' '),
            form = null,
            surface = word,
            range = IntRange.EMPTY,
            subtype = row.subtype,
            extra = row.extra,
            pitchAccent = row.pitchAccent,
            entries = entries,
            entryOrigin = if (isQuestion) EntryOrigin.QUIZ else EntryOrigin.NONE
        )
    }
}
