package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

/** Parses [csv] text into a list of [WordEntity]. */
internal class LoadWordsFromCsv(private val csv: String) {
    suspend fun invoke(scope: CoroutineScope): List<WordEntity> {
        // Only parses; nothing is written to the database here.
        return WordImporter.loadFromText(csv)
    }
}
