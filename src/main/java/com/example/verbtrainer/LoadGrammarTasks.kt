/*
 * Delegates to GrammarTasksStore.load and returns grammar task items from the given file, grouped
 * under string keys.
 */
package com.example.verbtrainer

import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Loads grammar tasks from [file]. */
internal class LoadGrammarTasks(private val file: File) {
    suspend fun invoke(scope: CoroutineScope): Map<String, List<GrammarTaskItem>> {
        return GrammarTasksStore.load(file)
    }
}
