package com.example.verbtrainer

import android.content.Context

internal class OnomatopoeiaLoader(private val ctx: Context) {
    /**
     * Each call goes to Onomatopoeia.load; this class keeps no result.
     */
    operator fun invoke(): OnomatopoeiaData = Onomatopoeia.load(ctx)
}
