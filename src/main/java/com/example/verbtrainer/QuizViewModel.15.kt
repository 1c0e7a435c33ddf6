package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    internal var lexNoAudio: Set<String>? = null

    internal val prefs: SharedPreferences

    lateinit var uiLang: AppLanguage

    private val lexRowCache = HashMap<String, WordEntity>()

    fun checkForUpdateNow(onResult: (Boolean) -> Unit) {
        // Картинки и примечания синхронизируются в фоне, затем запрашивается версия словаря на сервере.
        syncBackdropsNow()
        syncWordNotesNow { filesChanged ->
            android.widget.Toast.makeText(getApplication(),
                if (uiLang == AppLanguage.RU)
                    "Примечания к словам обновлены (версия $filesChanged)"
                else "Word notes updated (version $filesChanged)",
                android.widget.Toast.LENGTH_SHORT).show()
        }
        viewModelScope.launch {
            val sv = UpdateService.fetchServerVersion()
            if (sv == null) {
                updateMessage = "no_connection"
                onResult(false)
                return@launch
            }
            // The check time is stored only after the server answered.
            prefs.edit().putLong("last_update_check", System.currentTimeMillis()).apply()
            applyServerVersion(sv)
            if (!updateAvailable) updateMessage = "uptodate"
            onResult(updateAvailable)
        }
    }

    // Скачивание и разбор текстового словаря.
    fun updateFromServer(onDone: (Boolean) -> Unit = {}) {
        // Сначала пробуем дельту; если её нет или она не удалась — полная загрузка словаря.
        syncWordNotesNow()
        syncBackdropsNow()
        // This guard covers only the dictionary download; the note and backdrop syncs above run on
        // every call.
        if (updateInProgress) return
        updateInProgress = true
        updateProgress = ""
        viewModelScope.launch {
            val local = localDbVersion()
            // With no local version (0) there is nothing to diff against, so the full download
            // runs directly.
            if (local > 0) {
                updateProgress = "Дельта…"
                val delta = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    UpdateService.dictionaryDelta(local)
                }
                if (delta != null) {
                    prefs.edit().putInt("db_version", delta.version)
                        .putInt("server_version", delta.version).apply()
                    serverVersion = delta.version; updateAvailable = false
                    // Caches are dropped before loadAllWords so it does not reuse rows from the
                    // previous dictionary.
                    startupNouns = emptyList(); lexNoAudio = null; lexRowCache.clear()
                    startupLeveledNouns = emptyList()
                    loadAllWords()
                    updateInProgress = false; updateProgress = ""
                    // A delta version equal to the local one means nothing changed.
                    updateMessage = if (delta.version > local)
                        (if (uiLang == AppLanguage.RU)
                            "Словарь обновлён дельтой: ${delta.changes} изм. (v${delta.version})"
                        else "Dictionary delta-updated: ${delta.changes} changes (v${delta.version})")
                    else "uptodate"
                    onDone(true); return@launch
                }
                // A null delta falls through to the full download with the in-progress flag still
                // set.
                updateProgress = ""   // дельта не удалась → полная загрузка ниже
            }
            val result = UpdateService.downloadWords(getApplication()) { read, total ->
                val mb = read / (1024.0 * 1024.0)
                updateProgress = if (total > 0) {
                    // For example, 5 MB read of 20 MB gives 25%. A total of 0 or less means the
                    // size is unknown, so only MB are shown.
                    val pct = (read * 100 / total).toInt()
                    String.format("%.1f / %.1f МБ [%d%%]", mb, total / (1024.0 * 1024.0), pct)
                } else {
                    String.format("%.1f МБ", mb)
                }
            }
            if (result == null) {
                // Every exit clears updateInProgress; otherwise later updates would return at the
                // guard.
                updateInProgress = false; updateProgress = ""
                updateMessage = "no_connection"
                onDone(false); return@launch
            }
            val (text, version) = result
            // Тяжёлый разбор и запись — в фоне, не на Main.
            val parsed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                WordImporter.parse(text) }
            if (parsed.isEmpty()) {
                updateInProgress = false; updateProgress = ""
                updateMessage = "empty"
                onDone(false); return@launch
            }
            // A positive version in the text itself wins; otherwise the version from the download
            // result is used.
            val effectiveVersion = WordImporter.versionFromText(text)
                .takeIf { it > 0 } ?: version
            updateProgress = "Запись в базу…"
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                // The table is emptied before the import, so no rows from the old dictionary
                // remain beside the new set.
                dao.clearAll()
                WordImporter.importWords(parsed, dao)
            }
            prefs.edit().putInt("db_version", effectiveVersion)
                .putInt("pitch_seeded", 0).putInt("pair_seeded", 0).putInt("freq_seeded", 0).apply()
            startupNouns = emptyList(); lexNoAudio = null; lexRowCache.clear()
            startupLeveledNouns = emptyList()
            loadAllWords()
            prefs.edit().putInt("server_version", effectiveVersion).apply()
            serverVersion = effectiveVersion
            updateAvailable = false
            updateInProgress = false; updateProgress = ""
            updateMessage = "updated"
            onDone(true)
        }
    }

}
