package com.example.verbtrainer

import android.content.Context

/**
 * Looks up the note of every word in [LiveSpeech]; words without a note are left out.
 */
fun loadLiveNotes(context: Context): Map<LiveSpeech.Word, WordNote> =
  LiveSpeech.groups.flatMap { it.words }.mapNotNull { w ->
    WordNotes.of(context, w.word, w.reading)?.let { w to it }
  }.toMap()
