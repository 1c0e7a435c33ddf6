package com.example.verbtrainer

suspend fun QuizViewModel.loadRestoredFavorites(): List<FavoriteEntity> {
        // Favorites from the automatic backup file; empty when it is missing or unreadable.
        return try {
            val f = FavoritesBackup.autoFile(getApplication())
            if (f.exists()) FavoritesBackup.fromJson(f.readText()) else emptyList()
        } catch (e: Throwable) {
            // Any failure, including a malformed backup, yields an empty list instead of
            // propagating.
            emptyList()
        }
    }
