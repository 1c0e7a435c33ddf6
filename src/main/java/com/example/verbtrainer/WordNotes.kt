package com.example.verbtrainer

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * Справочник русско-английских переводов слов. Лежит в assets/word_notes.csv:
 * word,reading,ru,en
 * Первая строка может задавать версию набора: "#version,N".
 *
 * Скачанный файл (из [cacheProvider]) берётся, если он читается и его версия
 * не ниже версии assets; при [preferCache] — всегда, когда он читается.
 */
object WordNotes {

    private const val ASSET = "word_notes.csv"

    @Volatile
    private var cache: Map<String, WordNote>? = null

    @Volatile
    var cacheProvider: (() -> File)? = null

    /** Брать скачанный файл без сравнения версий, если он читается. */
    @Volatile
    var preferCache: Boolean = false

    /** Сбросить кэш. */
    fun invalidate() { cache = null }

    private fun key(word: String, reading: String) = "$word\u0001$reading"

    /** Версия скачанного файла (поле version); 0, если файла нет или он не читается. */
    fun cacheVersion(): Int = try {
        val f = cacheProvider?.invoke()
        if (f != null && f.exists()) JSONObject(f.readText()).optInt("version", 0) else 0
    } catch (_: Exception) { 0 }

    /** Версия встроенного набора (первая строка CSV-сида: "#version,N"); 0 если нет. */
    fun assetVersion(context: Context): Int = try {
        context.assets.open(ASSET).bufferedReader().use { r ->
            val first = r.readLine()
            if (first != null && first.startsWith("#version,"))
                // "#version,7" gives 7; a non-numeric value gives 0, which any readable downloaded
                // file then ties or beats.
                first.substringAfter(",").trim().toIntOrNull() ?: 0
            else 0
        }
    } catch (_: Exception) { 0 }

    fun load(context: Context): Map<String, WordNote> {
        // Two threads can both miss the cache and load in parallel; the last write wins.
        cache?.let { return it }
        val map = HashMap<String, WordNote>()
        if (preferCache && readServerFile(map)) {
            cache = map
            return map
        }
        // Drops anything a failed preferCache attempt left behind.
        map.clear()
        // Если встроенный набор новее скачанного или скачанный не читается — берём assets.
        if (assetVersion(context) > cacheVersion() || !readServerFile(map)) {
            // Discards any entries left by the failed read before the asset is loaded.
            map.clear()
            readInto(context, ASSET, map)
        }
        cache = map
        return map
    }

    /** Заполняет map из скачанного JSON-файла; true, если в map есть записи. */
    private fun readServerFile(out: HashMap<String, WordNote>): Boolean {
        val f = try { cacheProvider?.invoke() } catch (_: Exception) { null } ?: return false
        return readNotesFile(f, out)
    }

    /** Проверяет, что файл существует, читается и содержит записи. */
    fun cacheUsable(f: File): Boolean = readNotesFile(f, HashMap())

    private fun readNotesFile(f: File, out: HashMap<String, WordNote>): Boolean {
        if (!f.exists()) return false
        return try {
            val arr = JSONObject(f.readText()).optJSONArray("notes") ?: return false
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val w = o.optString("word"); val ru = o.optString("ru"); val en = o.optString("en")
                // Blank-field entries are skipped; a missing reading becomes "", so lookup must
                // pass "".
                if (w.isBlank() || ru.isBlank() || en.isBlank()) continue
                out[key(w, o.optString("reading"))] = WordNote(ru, en)
            }
            out.isNotEmpty()
        } catch (_: Exception) { out.clear(); false }
    }

    private fun readInto(context: Context, asset: String, out: HashMap<String, WordNote>) {
        try {
            context.assets.open(asset).bufferedReader().useLines { lines ->
                for (line in lines) {
                    // The header and the "#version" line are skipped here.
                    if (line.isBlank() || line.startsWith("word,") || line.startsWith("#")) continue
                    val parts = splitCsvLine(line)
                    if (parts.size < 4 || parts[0].isBlank()) continue
                    val note = WordNote(parts[2], parts[3])
                    if (parts[2].isBlank() || parts[3].isBlank()) continue
                    // With duplicate word and reading, the later line wins.
                    out[key(parts[0], parts[1])] = note
                }
            }
        } catch (_: Exception) {}
    }

    fun of(context: Context, word: String, reading: String): WordNote? =
        load(context)[key(word, reading)]
}
