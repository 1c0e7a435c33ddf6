/*
 * Background step of the suggestion outbox: takes the queued id and turns the send result into
 * WorkManager success or retry.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuggestSendWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val id = inputData.getString("id") ?: return Result.success()
        return withContext(Dispatchers.IO) {
            // Delivered or finally rejected gives success; null means a later retry with the
            // one-minute exponential backoff.
            if (SuggestOutbox.sendBlocking(applicationContext, id) != null) Result.success() else Result.retry()
        }
    }
}
