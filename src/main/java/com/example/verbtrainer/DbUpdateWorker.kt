package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

class DbUpdateWorker(context: Context, params: WorkerParameters)
    : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = try {
        // An exception here skips both syncs and the nightly schedule, leaving only the retry.
        DictionaryUpdater.updateIfNewer(applicationContext)
        // sync failures must not stop the nightly reschedule
        runCatching { AcceptedAnswersSync.sync(applicationContext) }
        runCatching { WordNotesSync.sync(applicationContext) }

        // queue the next nightly run
        AutoUpdateScheduler.scheduleNightly(applicationContext)
        Result.success()
    } catch (e: Exception) {
        // queue a retry
        AutoUpdateScheduler.scheduleNightlyRetry(applicationContext)
        // Success even on failure, so WorkManager adds no retry of its own; the retry queued above
        // replaces it.
        Result.success()
    }
}
