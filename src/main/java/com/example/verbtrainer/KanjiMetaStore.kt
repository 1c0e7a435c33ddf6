/*
 * Parses a JSON asset into a kanji-to-metadata map on first use, then answers every lookup from
 * that cached map.
 */
package com.example.verbtrainer

import android.content.Context
import org.json.JSONObject

object KanjiMetaStore {
    /**
     * Volatile so that the unlocked check in load sees a map published by another thread.
     */
    @Volatile
    private var map: Map<String, KanjiMeta>? = null

    fun get(context: Context, char: String): KanjiMeta? {
        return load(context)[char]
    }

    private fun load(context: Context): Map<String, KanjiMeta> {
        map?.let { return it }

        synchronized(this) {
            // This second check inside the lock stops two threads that both missed the first check
            // from parsing the file twice.
            map?.let { return it }
            val result = mutableMapOf<String, KanjiMeta>()

            try {
                val json = context.applicationContext.assets
                    .open("kanji_meta.json")
                    .bufferedReader()
                    .use { it.readText() }

                val root = JSONObject(json)
                val keys = root.keys()

                while (keys.hasNext()) {
                    val kanji = keys.next()
                    val row = root.getJSONObject(kanji)
                    // A missing s, f or u field becomes 0.
                    result[kanji] = KanjiMeta(
                        strokes = row.optInt("s", 0),
                        frequency = row.optInt("f", 0),
                        usedIn = row.optInt("u", 0)
                    )
                }
            } catch (e: Exception) {
                // After a failure, the entries parsed so far are still cached, so the file is not
                // read again.
                e.printStackTrace()
            }

            map = result
            return result
        }
    }
}
