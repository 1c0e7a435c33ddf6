package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var prefs: SharedPreferences
        private set

    // ── App self-update ──────────────────────────────────────────────────────

    private lateinit var _apkDownloadProgress: MutableState<String>
    val apkDownloadProgress: String get() = _apkDownloadProgress.value

    // Tracks the current APK download observation so it is not started twice.
    var apkWorkJob: Job? = null

    internal fun setApkDownloadProgress(s: String) { _apkDownloadProgress.value = s }

    private fun applyServerAppVersion(v: UpdateService.AppVersion) {
        prefs.edit()
            .putInt("server_app_code", v.code)
            .putString("server_app_name", v.name)
            .putString("server_app_notes", v.notes)
            .putLong("server_app_size", v.size)
            .apply()
        setServerAppCode(v.code)
        setServerAppVersionName(v.name)
        setServerAppNotes(v.notes)
        setServerAppSize(v.size)
        // The same threshold is used in checkAppUpdatePeriodically, and the two must stay equal.
        setAppUpdateAvailable(v.code > 2195)
    }

    private fun checkAppUpdatePeriodically() {
        val lastCheck       = prefs.getLong("last_app_check", 0L)
        val cachedServerVC  = prefs.getInt("server_app_code", 0)
        // Check when a newer app version is cached or the last check is at least an hour old
        if (cachedServerVC > 2195 || System.currentTimeMillis() - lastCheck >= 3_600_000L) {
            viewModelScope.launch {
                val v = UpdateService.fetchAppVersion() ?: return@launch
                // The timestamp is written only after a successful fetch. A null result leaves it
                // unchanged, so the next resume tries again.
                prefs.edit().putLong("last_app_check", System.currentTimeMillis()).apply()
                applyServerAppVersion(v)
            }
        }
    }

    /** Triggers an immediate app version check. */
    fun refreshAppVersionNow() {
        viewModelScope.launch {
            val v = UpdateService.fetchAppVersion() ?: return@launch
            prefs.edit().putLong("last_app_check", System.currentTimeMillis()).apply()
            applyServerAppVersion(v)
        }
    }

    /** Enqueues the APK download and install and observes its progress. */
    fun downloadAndInstallApk() {
        ApkDownloader.enqueue(getApplication<Application>() as Context)
        observeApkDownload()
    }

    /** Re-attaches to any download already running in WorkManager. Safe to call on every resume. */
    fun attachApkDownloadIfActive() {
        // Prevents a second collector on the same unique work. observeApkDownload repeats this
        // check because downloadAndInstallApk reaches it directly.
        if (apkWorkJob?.isActive == true) return
        viewModelScope.launch {
            val appContext = getApplication<Application>() as Context
            val wm = androidx.work.WorkManager.getInstance(appContext)
            // Reads a single snapshot. SUCCEEDED is included so a download that finished while
            // paused still reports its result on resume.
            val infos = wm.getWorkInfosForUniqueWorkFlow("apk_download").first()
            when (infos.firstOrNull()?.state) {
                androidx.work.WorkInfo.State.RUNNING,
                androidx.work.WorkInfo.State.ENQUEUED,
                androidx.work.WorkInfo.State.BLOCKED,
                androidx.work.WorkInfo.State.SUCCEEDED -> observeApkDownload()
                else -> return@launch
            }
        }
    }

    private fun observeApkDownload() {
        if (apkWorkJob?.isActive == true) return
        setApkDownloadInProgress(true)
        // Clear the progress first so the first RUNNING emission takes the "l:0:<total>" branch.
        setApkDownloadProgress("")
        apkWorkJob = viewModelScope.launch {
            val wm = androidx.work.WorkManager.getInstance(getApplication())
            wm.getWorkInfosForUniqueWorkFlow("apk_download").collect { infos ->
                val info = infos.firstOrNull() ?: return@collect
                when (info.state) {
                    WorkInfo.State.RUNNING -> {
                        // The progress string has the form "l:<bytes>:<total>", with -1 as total
                        // when unknown; 512 of 2048 gives "l:512:2048". An empty string means no
                        // RUNNING emission has been seen yet.
                        if (apkDownloadProgress.isEmpty())
                            setApkDownloadProgress("l:0:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                        else if (apkDownloadProgress.startsWith("l:"))
                            setApkDownloadProgress("l:${info.progress.getInt(ApkDownloader.KEY_PROGRESS, 0)}:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                    }
                    WorkInfo.State.SUCCEEDED -> {
                        // A success without KEY_FINISHED is reported as "a:0:<total>" instead of
                        // "done".
                        if (info.outputData.getBoolean(ApkDownloader.KEY_FINISHED, false))
                            setApkDownloadProgress("done")
                        else
                            setApkDownloadProgress("a:0:${info.progress.getInt(ApkDownloader.KEY_PROGRESS_TOTAL, -1)}")
                        setApkDownloadInProgress(false)
                        // Ends the collecting coroutine, so apkWorkJob goes inactive and a later
                        // observeApkDownload can start a new collector.
                        cancel()
                    }
                    WorkInfo.State.FAILED -> {
                        setApkDownloadProgress("")
                        setApkDownloadInProgress(false)
                        cancel()
                    }
                    WorkInfo.State.CANCELLED -> {
                        setApkDownloadProgress("")
                        setApkDownloadInProgress(false)
                        cancel()
                    }
                    else -> {}
                }
            }
        }
    }

    // ── Database update ──────────────────────────────────────────────────────

    // Version bundled in APK assets; default for the local DB version
    private fun bundledDbVersion() = WordImporter.versionFromAssets(getApplication())

    /**
     * Until a db_version is stored, the version bundled in assets counts as local.
     */
    fun localDbVersion() = prefs.getInt("db_version", bundledDbVersion())

    private fun applyServerVersion(sv: Int) {
        prefs.edit().putInt("server_version", sv).apply()
        setServerVersion(sv)
        setUpdateAvailable(sv > localDbVersion())
    }

    private fun checkForUpdatePeriodically() {
        val lastCheck      = prefs.getLong("last_update_check", 0L)
        val cachedServerVer = prefs.getInt("server_version", 0)
        val localVer        = localDbVersion()
        // Check when a newer server version is cached or the last check is at least an hour old
        if (cachedServerVer > localVer || System.currentTimeMillis() - lastCheck >= 3_600_000L) {
            viewModelScope.launch {
                val sv = UpdateService.fetchServerVersion() ?: return@launch
                prefs.edit().putLong("last_update_check", System.currentTimeMillis()).apply()
                applyServerVersion(sv)
                // Reads the flag that applyServerVersion has just set.
                if (updateAvailable) setUpdateMessage("available")
            }
        }
    }

    /** Runs the update checks and syncs on resume and re-attaches a running APK download. */
    fun checkForUpdateOnResume() {
        checkForUpdatePeriodically()
        checkAppUpdatePeriodically()
        syncPull()
        // A push runs only while an earlier one is marked as pending. Pull runs on every resume.
        if (prefs.getBoolean("srs_push_pending", false)) syncPush()
        syncGrammarTasksPeriodically()
        syncWordNotesPeriodically()
        syncBackdropsPeriodically()
        attachApkDownloadIfActive()
        checkActiveNotice()
    }

    // ── Server-side broadcast notice ─────────────────────────────────────────

    private lateinit var _pendingNotice: MutableState<UpdateService.ActiveNotice?>
    val pendingNotice: UpdateService.ActiveNotice? get() = _pendingNotice.value

    private fun checkActiveNotice() {
        viewModelScope.launch {
            val notice = UpdateService.fetchActiveNotice() ?: return@launch
            // -1 stands for no notice dismissed yet.
            if (notice.id != prefs.getInt("shown_notice_id", -1))
                _pendingNotice.value = notice
        }
    }

    fun dismissActiveNotice() {
        // Records only the notice currently pending. With none pending, this just clears the
        // state.
        pendingNotice?.let { prefs.edit().putInt("shown_notice_id", it.id).apply() }
        _pendingNotice.value = null
    }

    // ── Grammar tasks ────────────────────────────────────────────────────────

    private lateinit var _grammarTasksVersion: MutableState<Int>
    val grammarTasksVersion: Int get() = _grammarTasksVersion.value

    fun grammarTasksCacheFile(): File = File(getApplication<Application>().filesDir, "jcore_grammar_tasks.json")

    /** Background sync on resume: accepted answers every time, word notes at most once every 24h. */
    private fun syncWordNotesPeriodically() {
        // Accepted answers sync on every call, before the 24-hour (86,400,000 ms) gate below.
        viewModelScope.launch { AcceptedAnswersSync.sync(getApplication(), false) }

        val lastCheck = prefs.getLong("last_word_notes_check", 0L)
        if (System.currentTimeMillis() - lastCheck < 86_400_000L) return
        syncWordNotesNow()
    }

    /**
     * Syncs word notes from the server in the background.
     *
     * @param onUpdated called with the new server version when the notes were updated.
     *                  Can be null when called from the background path.
     */
    fun syncWordNotesNow(onUpdated: ((Int) -> Unit)? = null) {
        val application = getApplication<Application>()
        viewModelScope.launch {
            val version = WordNotesSync.sync(application) ?: return@launch
            onUpdated?.invoke(version)
        }
    }

    /**
     * Any lookup failure yields 0.
     */
    private fun appVersionCode(): Int = try {
        val app = getApplication<Application>()
        app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    } catch (e: Exception) { 0 }

    private fun syncBackdropsPeriodically() {
        val lastCheck = prefs.getLong("last_backdrops_check", 0L)
        if (System.currentTimeMillis() - lastCheck < 86_400_000L) return
        syncBackdropsNow()
    }

}
