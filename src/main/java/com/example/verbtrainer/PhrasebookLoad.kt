/*
 * Loads the phrasebook as a Result, so a null context yields a failure.
 */
package com.example.verbtrainer

import android.content.Context

internal suspend fun loadPhrasebook(context: Context?): Result<List<PhraseTopic>> =
    runCatching { Phrasebook.load(context!!) }
