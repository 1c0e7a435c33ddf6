/*
 * WorkManager job that sends one queued feedback directory named by the "id" input, asking
 * WorkManager to retry whenever the send returns null.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the queued feedback with the given id in the background (see [Feedback.sendDirBlocking]). */
class FeedbackSendWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Without an id there is nothing to send, so returning success ends the job instead of
        // retrying it.
        val dir = inputData.getString("id") ?: return Result.success()
        return withContext(Dispatchers.IO) {
            if (Feedback.sendDirBlocking(applicationContext, dir) != null) Result.success() else Result.retry()
        }
    }
}
