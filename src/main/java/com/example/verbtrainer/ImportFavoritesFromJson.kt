package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

/** Parses [text] as a favorites backup and upserts each entry. */
internal class ImportFavoritesFromJson(
    private val text: String,
    private val viewModel: QuizViewModel,
) {
    suspend fun invoke(scope: CoroutineScope): Int {
        // Unparseable text imports nothing and returns 0 instead of throwing.
        val items = runCatching { FavoritesBackup.fromJson(text) }.getOrDefault(emptyList())
        for (e in items) viewModel.favDao.upsert(e)
        return items.size
    }
}
