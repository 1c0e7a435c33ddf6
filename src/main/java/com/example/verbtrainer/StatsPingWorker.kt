/*
 * Runs as a WorkManager background job that sends the statistics ping through StatsReporter.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Worker, der über [StatsReporter] den Statistik-Ping sendet.
 */
class StatsPingWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        StatsReporter.sendPing(applicationContext)
        // Reports success whenever sendPing returns, so WorkManager does not retry this job.
        return Result.success()
    }
}
