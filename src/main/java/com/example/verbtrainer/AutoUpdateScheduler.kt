/*
 * Enqueues WorkManager jobs that keep the local database current: a one-time nightly
 * DbUpdateWorker run at the next 04:00 on unmetered network, and a DeltaUpdateWorker run every six
 * hours on any connection. Each job is unique by name, so scheduling again replaces or updates the
 * job instead of adding a copy, and cancel removes both.
 */
package com.example.verbtrainer

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.Calendar
import java.util.concurrent.TimeUnit

object AutoUpdateScheduler {

    private const val WORK_NAME = "db_auto_update"
    private const val DELTA_WORK_NAME = "db_delta_update"

    fun schedule(context: Context) {
        scheduleNightly(context)
        scheduleDelta(context)
    }

    /**
     * One-time, so it fires once per enqueue. REPLACE resets any pending nightly run, including a
     * queued retry, to the new 04:00 delay.
     */
    fun scheduleNightly(context: Context) {
        val work = OneTimeWorkRequestBuilder<DbUpdateWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build()
            )
            .setInitialDelay(delayToNext4am(), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME, ExistingWorkPolicy.REPLACE, work
        )
    }

    // Retries the nightly update in 30 minutes; REPLACE supersedes any pending nightly run.
    fun scheduleNightlyRetry(context: Context) {
        val work = OneTimeWorkRequestBuilder<DbUpdateWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build()
            )
            .setInitialDelay(30, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME, ExistingWorkPolicy.REPLACE, work
        )
    }

    fun scheduleDelta(context: Context) {
        val work = PeriodicWorkRequestBuilder<DeltaUpdateWorker>(6, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // UPDATE keeps an already enrolled periodic job and applies this request to it instead of
        // restarting its schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            DELTA_WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, work
        )
    }

    /**
     * Cancelling WORK_NAME also drops a pending retry, since scheduleNightlyRetry enqueues under
     * the same name.
     */
    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        WorkManager.getInstance(context).cancelUniqueWork(DELTA_WORK_NAME)
    }

    private fun delayToNext4am(): Long {
        val now = java.util.Calendar.getInstance()
        val next4am = (now.clone() as java.util.Calendar).apply {
            set(java.util.Calendar.HOUR_OF_DAY, 4)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
            // after() is strict, so at exactly 04:00:00.000 the target moves a full day ahead. At
            // 22:30 it also rolls over to tomorrow's 04:00.
            if (!after(now)) add(java.util.Calendar.DATE, 1)
        }
        // At 22:30 the delay is 5.5 h, or 19,800,000 ms. At 03:00 it is 3,600,000 ms.
        return next4am.timeInMillis - now.timeInMillis
    }

    // Hard cap per delta sync.
    const val DELTA_MAX_BYTES = 500L * 1024

}
