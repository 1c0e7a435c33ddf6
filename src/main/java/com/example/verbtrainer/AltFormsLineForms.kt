/*
 * Suspends on AltForms.of and returns its list for the given word and reading unchanged.
 */
package com.example.verbtrainer

import android.content.Context

internal suspend fun altFormsLineForms(ctx: Context, word: String, reading: String): List<String> =
    AltForms.of(ctx, word, reading)
