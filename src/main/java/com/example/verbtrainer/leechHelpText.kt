package com.example.verbtrainer

import android.app.Application

/** The word's note plus its example sentence and translation;
 *  null when there is neither a note nor an example. */
suspend fun QuizViewModel.leechHelpText(ctx: Application, q: LexQuestion, ru: Boolean): LeechHelp? {
        // A blank note counts as absent, so it cannot keep the result non-null.
        val note = WordNotes.of(ctx, q.word, q.reading)
            ?.let { if (ru) it.ru else it.en }?.ifBlank { null }

        // Use the furigana variant of the example only when it strips back to
        // exactly the plain example; otherwise show the plain example.
        val wordRow = wordDao.getByWordReading(q.word, q.reading)
        val example = wordRow?.let {
            val reading = it.exampleJpFuri
            val userReading = reading.isNotBlank() && MorphAnalyzer.stripRuby(reading) == it.exampleJp
            if (it.exampleJp.isBlank()) null else if (userReading) reading else it.exampleJp
        }
        // The translation is dropped whenever the plain example is blank, so it never shows alone.
        val exampleTr = wordRow?.takeIf { it.exampleJp.isNotBlank() }
            ?.let { if (ru) it.exampleRu else it.exampleEn }?.ifBlank { null }

        if (note == null && example == null) return null
        return LeechHelp(note = note, exampleJp = example, exampleTr = exampleTr)
    }
