package com.example.verbtrainer

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the latest APK (`GET /api/app/apk` on the updates host) into `cacheDir/apk` as unique
 * work [WORK_NAME], reporting progress as Ints, as the VM reads them ([KEY_PROGRESS] bytes read,
 * [KEY_PROGRESS_TOTAL] bytes or -1). The file must match the size and SHA-256 that
 * `/api/app/latest` reports ([UpdateService.AppVersion]); on success the output holds
 * [KEY_FINISHED] = true and the path under [KEY_FILE]. No connection → retry (linear backoff,
 * 30 min per attempt); a wrong file → failure.
 */
class ApkDownloader(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        const val KEY_PROGRESS = "read"
        const val KEY_PROGRESS_TOTAL = "total"
        const val KEY_FINISHED = "finished"
        const val KEY_FILE = "file"
        private const val WORK_NAME = "apk_download"
        private const val SERVER = "https://updates.example"

        /** Starts the download unless one is already queued or running. */
        fun enqueue(ctx: Context) {
            val request = OneTimeWorkRequestBuilder<ApkDownloader>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
        }
    }

    override suspend fun doWork(): Result {
        val v = UpdateService.fetchAppVersion() ?: return Result.retry()
        val dir = File(applicationContext.cacheDir, "apk").apply { mkdirs() }
        val apk = File(dir, "update-${v.versionCode}.apk")
        // Older downloads are of no further use.
        dir.listFiles()?.filter { it != apk }?.forEach { it.delete() }
        val have = apk.exists() && (v.sha256.isEmpty() ||
            withContext(Dispatchers.IO) { PoolFiles.sha256(apk) }.equals(v.sha256, ignoreCase = true))
        if (!have) {
            val part = File(dir, apk.name + ".part")
            val ok = try {
                download(part, v.size)
            } catch (e: Exception) {
                part.delete()
                return Result.retry()
            }
            if (!ok) return Result.retry()
            val sizeOk = v.size <= 0 || part.length() == v.size
            val shaOk = v.sha256.isEmpty() ||
                withContext(Dispatchers.IO) { PoolFiles.sha256(part) }.equals(v.sha256, ignoreCase = true)
            if (!sizeOk || !shaOk || !part.renameTo(apk)) {
                part.delete()
                return Result.failure()
            }
        }
        return Result.success(workDataOf(KEY_FINISHED to true, KEY_FILE to apk.absolutePath))
    }

    /** Streams the APK into [part]; false on a non-200 answer. */
    private suspend fun download(part: File, expectedSize: Long): Boolean = withContext(Dispatchers.IO) {
        val conn = (URL(ServerConfig.url(SERVER, "/api/app/apk")).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 60_000
        }
        try {
            if (conn.responseCode != 200) return@withContext false
            val total = conn.contentLengthLong.takeIf { it > 0 } ?: expectedSize.takeIf { it > 0 } ?: -1L
            setProgress(workDataOf(KEY_PROGRESS to 0, KEY_PROGRESS_TOTAL to total.toInt()))
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    var read = 0L
                    var reported = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        read += n
                        // Progress every 256 KiB keeps WorkManager's database writes few.
                        if (read - reported >= 256 * 1024) {
                            reported = read
                            setProgress(workDataOf(KEY_PROGRESS to read.toInt(), KEY_PROGRESS_TOTAL to total.toInt()))
                        }
                    }
                    setProgress(workDataOf(KEY_PROGRESS to read.toInt(), KEY_PROGRESS_TOTAL to total.toInt()))
                }
            }
            true
        } finally {
            conn.disconnect()
        }
    }
}
