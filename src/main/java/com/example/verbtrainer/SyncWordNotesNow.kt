package com.example.verbtrainer

import android.app.Application

/** Pulls accepted answers first, then word notes; [onUpdated] gets the
 *  notes result when there is one. */
suspend fun syncWordNotesNow(
    app: Application,
    onUpdated: ((Int) -> Unit)?,
) {
    // Accepted answers sync first; a null notes result skips onUpdated.
    AcceptedAnswersSync.sync(app)
    WordNotesSync.sync(app)?.let { onUpdated?.invoke(it) }
}
