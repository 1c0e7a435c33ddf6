package com.example.verbtrainer

import android.content.Context

/**
 * Share action for favorites.
 *
 * Resolves the favorites JSON in suspend, then passes it to [shareFavoritesJson].
 */
class FavoritesShareAction(
    private val vm: QuizViewModel,
    private val context: Context
) {
    /**
     * Suspends while the view model builds the JSON, then hands it to sharing.
     */
    suspend fun run() {
        val json = vm.favoritesJson()
        shareFavoritesJson(context, json)
    }
}
