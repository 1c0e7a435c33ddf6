package com.example.verbtrainer

import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Returns the last modified timestamp of [file], or 0 if it does not exist. */
internal class GrammarTasksStamp(private val file: File) {
    suspend fun invoke(scope: CoroutineScope): Long {
        // lastModified also returns 0 on error, so 0 means missing or unreadable.
        return if (file.exists()) file.lastModified() else 0L
    }
}
