/*
 * Each invocation returns writableKanji for the stored context.
 */
package com.example.verbtrainer

import android.content.Context

internal class WritableKanjiLoader(private val ctx: Context) {
    operator fun invoke(): List<WritableKanji> = writableKanji(ctx)
}
