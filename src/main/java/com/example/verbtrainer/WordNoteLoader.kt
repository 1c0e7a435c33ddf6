package com.example.verbtrainer

import android.content.Context

/** Loads the vocabulary note for the word given by [kanji] and [hiragana]. */
internal class WordNoteLoader(
    private val noteCtx: Context,
    private val kanji: String,
    private val hiragana: String,
) {
    /**
     * Each call performs a fresh lookup; no result is cached here.
     */
    suspend operator fun invoke(): WordNote? = WordNotes.of(noteCtx, kanji, hiragana)
}
