/*
 * Suspends on DupMap.katakanaOf and returns its list for the given word and reading unchanged.
 */
package com.example.verbtrainer

import android.content.Context

internal suspend fun altFormsLineAlsoKatakana(ctx: Context, word: String, reading: String): List<String> =
    DupMap.katakanaOf(ctx, word, reading)
