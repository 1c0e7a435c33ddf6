package com.example.verbtrainer

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Скачивает примечания к словам через [UpdateService.downloadWordNotes] и хранит
 * их в кэше word_notes.json.
 *
 * Протокол дельты: сервер шлёт либо полный набор заметок, либо только изменения
 * относительно версии, которую мы храним в SharedPreferences (ключ
 * "word_notes_version"). Дельту применяем поверх локального кэша, дедуплицируя
 * по паре word|reading.
 */
object WordNotesSync {

    /** Защита от одновременного запуска. */
    private val busy = AtomicBoolean(false)

    /**
     * Обновляет кэш примечаний, если сервер прислал что-то новее.
     *
     * Дельту запрашиваем, только если кэш записан при текущем versionCode и
     * пригоден ([WordNotes.cacheUsable]); иначе просим полный набор (версия -1).
     * Время последней проверки пишется в "last_word_notes_check".
     *
     * @return версия, которую только что скачали и применили, либо null, если
     *         синхронизация уже идёт, сервер ничего не дал, кэш уже актуален или
     *         применить ответ не удалось.
     */
    suspend fun sync(context: Context): Int? {
        // A second caller returns null at once instead of waiting; the flag is cleared in finally
        // on every exit path.
        if (!busy.compareAndSet(false, true)) return null
        try {
        val prefs = context.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        val file = File(context.filesDir, "word_notes.json")
        val versionCode = appVersionCode(context)

        // Кэшу доверяем, только если он записан при текущем versionCode и читается.
        val usable = prefs.getInt("word_notes_full_vc", 0) == versionCode && versionCode != 0 &&
            withContext(Dispatchers.IO) { WordNotes.cacheUsable(file) }

        // -1 — просим у сервера полный набор.
        val currentVer = if (usable) {
            // Without a stored version this asks for a delta against 0.
            prefs.getInt("word_notes_version", 0)
        } else {
            -1
        }

        // A null download returns before the check time is recorded.
        val (json, serverVer) = UpdateService.downloadWordNotes(currentVer) ?: return null
        // Recorded even if the response turns out blank, not newer or fails to apply.
        prefs.edit().putLong("last_word_notes_check", System.currentTimeMillis()).apply()
        if (json.isBlank()) return null

        // An unusable cache takes whatever the server sends; a usable one only takes a strictly
        // higher version, so equal versions are skipped.
        if (!usable || serverVer > currentVer) {
            val ok = withContext(Dispatchers.IO) { applyWordNotes(file, json, serverVer) }
            if (!ok) return null
            // Version and versionCode are stored only after the file was written, so prefs never
            // claim a version the file lacks.
            prefs.edit().putInt("word_notes_version", serverVer)
                .putInt("word_notes_full_vc", versionCode)
                .apply()
            // Новые заметки применены — дальше предпочитаем кэш.
            WordNotes.preferCache = true
            WordNotes.invalidate()
            Log.d("JCoreNotes", "примечания обновлены: версия $serverVer" +
                    if (currentVer < 0) " (полная загрузка)" else "")
            return serverVer
        }
        return null
        } finally {
            busy.set(false)
        }
    }

    /**
     * 0 on failure can never match the check above, so such builds always ask for the full set.
     */
    private fun appVersionCode(context: Context): Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (_: Exception) { 0 }

    /**
     * Применяет ответ сервера к локальному кэшу.
     * Полный набор (нет "full" или "full": true) записывается как есть. Дельта
     * мержится с существующими заметками по паре word|reading: заметки из notes[]
     * добавляются или заменяют старые, заметки из "deleted" убираются.
     * Запись атомарная через .tmp + переименование, чтобы обрыв не сломал кэш.
     *
     * @return false, если ответ или существующий кэш не удалось разобрать или записать.
     */
    internal fun applyWordNotes(file: File, json: String, version: Int): Boolean {
        return try {
            val root = JSONObject(json)
            // A missing "full" field means a full set; only a false value makes it a delta.
            val full = !root.has("full") || root.optBoolean("full", true)
            val deleted = root.optJSONArray("deleted")
            var notes = root.optJSONArray("notes")
            if (notes == null) notes = JSONArray()
            if (full) {
                // Полный набор: записываем ответ как есть.
                writeFileAtomically(file, json)
            } else {
                // Дельта: мержим notes[] с локальным кэшем, дедуплицируя по word|reading.
                val map = LinkedHashMap<String, JSONObject>()
                // Если кэша ещё нет — файл строится из одной дельты.
                if (file.exists()) {
                    // An unparseable cache throws here, returns false and leaves the file
                    // unchanged.
                    val arr = JSONObject(file.readText(Charsets.UTF_8)).optJSONArray("notes")
                    if (arr != null) for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let {
                            map[it.optString("word") + "\u0001" + it.optString("reading")] = it
                        }
                    }
                }
                for (i in 0 until notes.length()) {
                    // A replaced note keeps the position of the cached one, since LinkedHashMap
                    // keeps insertion order on overwrite.
                    notes.optJSONObject(i)?.let {
                        map[it.optString("word") + "\u0001" + it.optString("reading")] = it
                    }
                }
                // Применяем "deleted": убираем удалённые на сервере заметки из кэша.
                if (deleted != null) for (i in 0 until deleted.length()) {
                    // Deletions run after upserts, so a pair listed in both notes and deleted ends
                    // up removed.
                    deleted.optJSONObject(i)?.let {
                        map.remove(it.optString("word") + "\u0001" + it.optString("reading"))
                    }
                }
                // The merged file keeps only version and notes; a full set is stored verbatim with
                // all its fields.
                val merged = JSONObject().apply {
                    put("version", version)
                    put("notes", JSONArray(map.values.toList()))
                }
                writeFileAtomically(file, merged.toString())
                Log.d("JCoreNotes", "дельта примечаний: ${notes.length()} изменено, итого ${map.size}")
            }
            true
        } catch (e: Exception) {
            Log.d("JCoreNotes", "разбор примечаний не удался: ${e.message}")
            false
        }
    }

    private fun writeFileAtomically(file: File, text: String) {
        // The temp file sits in the same directory, so the move is a rename within one filesystem.
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(text, Charsets.UTF_8)
        try {
            Files.move(tmp.toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Exception) {
            // If both moves fail, the temp file is removed and the IOException makes
            // applyWordNotes return false.
            if (!tmp.renameTo(file)) { tmp.delete(); throw IOException("не удалось заменить ${file.name}", e) }
        }
    }
}
