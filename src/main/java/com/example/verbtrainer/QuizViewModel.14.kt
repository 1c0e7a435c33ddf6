package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("verb_trainer", Context.MODE_PRIVATE)

    /** Досрочная сверка подложек у бэка. */
    fun syncBackdropsNow() {
        // подложки виджета проверяем вместе с подложками приложения
        syncWidgetBackdropsNow()
        val app = getApplication<Application>()
        // версия известна, только если манифест уже лежит на диске; иначе -1 — качать с нуля
        val currentVersion = if (File(File(app.filesDir, "backdrops"), "manifest.json").exists())
            // Without a manifest on disk the stored version is ignored, and -1 forces a fresh
            // manifest download.
            prefs.getInt("backdrops_version", 0) else -1
        viewModelScope.launch {
            setBackdropStatus("…")
            val r = UpdateService.downloadBackdropManifest(currentVersion)
            if (r == null) {
                setBackdropStatus("нет связи")
                return@launch
            }
            val (json, version) = r
            // проверили → отметка времени
            prefs.edit().putLong("last_backdrops_check", System.currentTimeMillis()).apply()
            // новый манифест: снять из кэша устаревшие подложки и запомнить версию
            if (json.isNotBlank()) {
                val removed = withContext(Dispatchers.IO) { removeCachedBackdrops(app, json) }
                // The version is saved only after stale files are removed, so an interrupted
                // removal is retried on the next sync.
                prefs.edit().putInt("backdrops_version", version).apply()
                Log.d("JCoreBackdrop", "манифест обновлён: версия $version, снято из кэша $removed")
            }

            val id = withContext(Dispatchers.IO) { findBackdropId(app) }
            if (id == null) {
                setBackdropStatus(withContext(Dispatchers.IO) { missingBackdropLink(app) })
                return@launch
            }
            val backdrop = withContext(Dispatchers.IO) { loadBackdropItem(app, id) }
                ?: return@launch
            // светлый и тёмный вариант качаются по очереди; после первой неудачи остальное не качается
            var ok = true
            // Light goes before dark. A failed light download means dark is never attempted.
            for (darkPass in listOf(false, true)) {
                if (!ok) break
                ok = UpdateService.downloadBackdropFile(
                    id,
                    darkPass,
                    BackdropStore.file(app, id, darkPass),
                    expectedSha = if (darkPass) backdrop.darkSha else backdrop.lightSha,
                )
            }
            if (!ok) {
                // Both variants for this id are cleared, so a half-finished pair never stays in
                // the cache.
                withContext(Dispatchers.IO) { clearBackdropFiles(app, id) }
                setBackdropStatus("не скачалось")
                return@launch
            }
            // сколько подложек уже в кэше и сколько всего
            val cached = withContext(Dispatchers.IO) { countDownloadedBackdrops(app) }
            val total = withContext(Dispatchers.IO) { countBackdrops(app) }
            setBackdropStatus("$cached из $total")
            Log.d("JCoreBackdrop", "скачана подложка $id (${backdrop.lightSha.take(8)}), в кэше $cached из $total")
        }
    }

    /** Подложки виджета: фоновая синхронизация. */
    fun syncWidgetBackdropsNow() {
        val app = getApplication<Application>()
        viewModelScope.launch {
            syncWidgetBackdrops(app, this@QuizViewModel)
        }
    }

    /** Проверка задач фокуса не чаще раза в час. */
    private fun syncGrammarTasksPeriodically() {
        val last = prefs.getLong("last_grammar_tasks_check", 0L)
        // 3600000 ms is 60 × 60 × 1000, one hour.
        if (System.currentTimeMillis() - last < 3600000L) return
        syncGrammarTasksNow { }
    }

    /**
     * Досрочно проверить новые задачи фокуса на бэке.
     * onDone получает true, если задачи обновились.
     */
    fun syncGrammarTasksNow(onDone: (Boolean) -> Unit) {
        val localVersion = prefs.getInt("grammar_tasks_version", 0)
        viewModelScope.launch {
            // дельта возможна, только если кэш уже есть и полный пакет качался этим же APK
            val currentVc = appVersionCode()
            // A version code of 0 never counts as a match, so it always leads to a full download.
            val fullFlagOk = currentVc != 0 &&
                prefs.getInt("grammar_tasks_full_vc", 0) == currentVc
            // A delta needs all three: a stored version, the cache file, and a full package
            // downloaded by this same version code.
            val hasCache = localVersion > 0 && grammarTasksCacheFile().exists() && fullFlagOk
            val pkg = if (!hasCache) {
                UpdateService.downloadGrammarTasks()
            } else {
                UpdateService.downloadGrammarTasksDelta(localVersion)
            }
            if (pkg == null) {
                onDone(false)
                return@launch
            }
            // ответ получен — отметка времени
            prefs.edit().putLong("last_grammar_tasks_check", System.currentTimeMillis()).apply()
            val (json, version) = pkg
            // версия не выросла и файл на месте — обновить нечего
            if (version <= localVersion && grammarTasksCacheFile().exists()) {
                // полную проверку для этого APK запомнить, дальше хватит дельты
                if (!hasCache && currentVc != 0) {
                    prefs.edit().putInt("grammar_tasks_full_vc", currentVc).apply()
                }
                onDone(false)
                return@launch
            }
            val ok = withContext(Dispatchers.IO) {
                // When hasCache is true, json came from the delta request rather than the full
                // package.
                installGrammarTasks(hasCache, json, version)
            }
            if (ok) {
                // The version is stored only after a successful install, so a failed install is
                // retried from the old version.
                prefs.edit().putInt("grammar_tasks_version", version).apply()
                if (!hasCache && currentVc != 0) {
                    prefs.edit().putInt("grammar_tasks_full_vc", currentVc).apply()
                }
                setGrammarTasksVersion(version)
            }
            onDone(ok)
        }
    }
}
