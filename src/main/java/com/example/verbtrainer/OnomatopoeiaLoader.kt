package com.example.verbtrainer

import android.content.Context

/** Loads the onomatopoeia entry for [word] together with its [OnomatopoeiaData]. */
internal class OnomatopoeiaLoader(
    private val ctx: Context,
    private val word: String,
) {
    /**
     * Only the data half may be null; the entry is always present.
     */
    suspend operator fun invoke(): Pair<OnoEntry, OnomatopoeiaData?> =
        Onomatopoeia.entryFor(ctx, word)
}
