/*
 * Turns WorkManager status updates for an APK download into view-model state: a busy flag, a
 * progress or retry message, and at the end either an install of the downloaded file or a failure
 * marker. Only the first WorkInfo of each emitted list is read. Both end states prune finished
 * work and cancel the view model's APK work job.
 */
package com.example.verbtrainer

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

class ApkDownloadCollector(
    private val viewModel: QuizViewModel
) : FlowCollector<List<WorkInfo>?> {
    override suspend fun emit(value: List<WorkInfo>?) {
        val info = value!!.firstOrNull() ?: return
        when (info.state) {
            WorkInfo.State.RUNNING -> {
                viewModel.apkDownloadInProgress = true
                val read = info.progress.getLong("read", 0L)
                val apkTotal = info.progress.getLong("total", 0L)
                // When the worker reports no positive total, the server-reported app size is used
                // instead.
                val tot = if (apkTotal > 0) apkTotal else viewModel.serverAppSize
                if (read > 0) {
                    // Example: read 5242880 with total 10485760 gives "5.0 / 10.0 МБ [50%]". With
                    // no known total, only the megabytes read are shown.
                    val msg = if (tot > 0) "%.1f / %.1f МБ [%d%%]".format(
                        read / 1048576.0, tot / 1048576.0, (read * 100 / tot).toInt()
                    ) else "%.1f МБ".format(read / 1048576.0)
                    viewModel.setApkDownloadProgress(msg)
                }
            }
            WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> {
                viewModel.apkDownloadInProgress = true
                val attempts = info.runAttemptCount
                if (attempts > 0) {
                    // The number shown grows by 30 per attempt and stops at 300: 3 attempts show
                    // 90, and 12 attempts show 300.
                    val delayMin = (attempts * 30L).coerceAtMost(300)
                    val msg = if (viewModel.uiLang == AppLanguage.RU)
                        "Нет связи – повтор через $delayMin мин" else "No connection – retrying in $delayMin min"
                    viewModel.setApkDownloadProgress(msg)
                }
            }
            WorkInfo.State.SUCCEEDED -> {
                viewModel.apkDownloadInProgress = false
                viewModel.setApkDownloadProgress("")
                val apkPath = info.outputData.getString("file")?.let { File(it) }
                // The install runs only if an update is still flagged as available and the path
                // the worker returned points to a file that exists.
                if (viewModel.appUpdateAvailable && apkPath != null && apkPath.exists()) {
                    UpdateService.installApk(viewModel.getApplication<Application>(), apkPath)
                }
                WorkManager.getInstance(viewModel.getApplication<Application>()).pruneWork()
                // Cancelling this job stops further handling once a terminal state has been
                // processed.
                viewModel.apkWorkJob?.cancel()
            }
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                viewModel.apkDownloadInProgress = false
                viewModel.setApkDownloadProgress("")
                viewModel.updateMessage = "apk_failed"
                WorkManager.getInstance(viewModel.getApplication<Application>()).pruneWork()
                viewModel.apkWorkJob?.cancel()
            }
        }
    }
}
