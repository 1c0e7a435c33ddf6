package com.example.verbtrainer

class ResolveWordLookup(
    private val viewModel: QuizViewModel,
    private val word: String,
    private val reading: String,
    private val isQuestion: Boolean
) {
    suspend operator fun invoke(): ResolvedWord? {
        // Entries come from every row for the word, whichever row is picked below.
        val entries = viewModel.buildEntries(
            viewModel.wordDao.entriesByWord(word),
            word,
            reading,
            true
        )
        // Prefers the exact word and reading, then any row for the word. Returns null if neither
        // exists.
        val row = viewModel.wordDao.entryByWordReading(word, reading)
            ?: viewModel.wordDao.getByWord(word)
            ?: return null
        return ResolvedWord(
            matchedWord = row.word,
            matchedReading = row.reading,
            translationRu = row.translationRu,
            translationEn = row.translationEn,
            type = row.type.substringBefore(' '),
            group = null,
            matchForm = word,
            matchRange = IntRange.EMPTY,
            adjType = row.subtype,
            extra = row.extra,
            pitchAccent = row.pitchAccent,
            entries = entries,
            origin = if (isQuestion) EntryOrigin.QUIZ else EntryOrigin.NONE
        )
    }
}
