package com.example.verbtrainer

import android.app.Application

/** Automatyczna kopia zapasowa list ulubionych. */
fun QuizViewModel.saveBackup(items: List<FavoriteEntity>) {
    // Writes using the application context obtained from the view model.
    FavoritesBackup.writeAuto(getApplication<Application>(), items)
}
