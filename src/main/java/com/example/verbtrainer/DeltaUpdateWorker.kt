/*
 * WorkManager job that applies the dictionary delta, then runs the accepted-answers and word-notes
 * syncs best-effort; only a failing delta makes WorkManager retry the job.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

class DeltaUpdateWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        return try {
            // Словарный delta
            DictionaryUpdater.applyDeltaOnly(applicationContext, 512_000L)

            // Дополнительные синхронизации (best-effort: их ошибки не влияют на результат)
            runCatching { AcceptedAnswersSync.sync(applicationContext) }
            runCatching { WordNotesSync.sync(applicationContext) }

            ListenableWorker.Result.success()
        } catch (_: Exception) {
            // Any Exception from applyDeltaOnly lands here, so the syncs are skipped and
            // WorkManager reschedules the whole job, including the delta step.
            ListenableWorker.Result.retry()
        }
    }
}
