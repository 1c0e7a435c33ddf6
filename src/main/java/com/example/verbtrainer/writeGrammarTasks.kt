/*
 * Saves grammar tasks JSON to the model's cache file on the IO dispatcher, either merging a delta
 * or overwriting the whole file.
 */
package com.example.verbtrainer

import kotlinx.coroutines.withContext

suspend fun writeGrammarTasks(model: QuizViewModel, incremental: Boolean, json: String, version: Int): Boolean =
    withContext(kotlinx.coroutines.Dispatchers.IO) {
    // Any exception from either path is turned into false.
    try {
    if (incremental) GrammarTasksStore.mergeDelta(model.grammarTasksCacheFile(), json, version)
    else { model.grammarTasksCacheFile().writeText(json, Charsets.UTF_8); true }
    } catch (e: Exception) { false }
    }
