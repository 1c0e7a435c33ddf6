package com.example.verbtrainer

import android.content.Context

/** Loads the onomatopoeia entry for [word] together with its [OnomatopoeiaData]. */
internal class OnomatopoeiaLoader(
    private val ctx: Context,
    private val word: String,
) {
    /**
     * Null when [word] has no entry.
     */
    suspend operator fun invoke(): Pair<OnoEntry, OnomatopoeiaData>? =
        Onomatopoeia.entryFor(ctx, word)
}

/** Loads the whole [OnomatopoeiaData]. */
internal class OnomatopoeiaDataLoader(private val ctx: Context) {
    /**
     * Each call goes to Onomatopoeia.load; this class keeps no result.
     */
    operator fun invoke(): OnomatopoeiaData = Onomatopoeia.load(ctx)
}
