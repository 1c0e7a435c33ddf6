/*
 * Keeps widget contents refreshed through WorkManager: schedule enqueues one periodic request
 * under a fixed unique name, doWork calls WidgetWordRepo.refreshAll on each firing, and cancel
 * removes the work by that same name. The UPDATE policy makes repeated schedule calls modify the
 * existing request instead of adding another.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/** Periodic worker: at each firing WidgetWordRepo refreshes all widgets; failures are retried. */
class WidgetUpdateWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result =
        try {
            WidgetWordRepo.refreshAll(applicationContext)
            Result.success()
        } catch (e: Exception) {
            // Any exception asks WorkManager for a retry under its backoff instead of waiting for
            // the next period.
            Result.retry()
        }

    companion object {
        private const val WORK_NAME = "jcore_widget_daily"

        fun schedule(context: Context) {
            // Fifteen minutes is the shortest period WorkManager accepts.
            val request = PeriodicWorkRequestBuilder<WidgetUpdateWorker>(
                15, TimeUnit.MINUTES,
            ).build()
            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(WORK_NAME)
        }
    }
}
