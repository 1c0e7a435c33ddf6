/*
 * Converts favorites to and from a versioned, pretty-printed JSON document and saves it to a fixed
 * file in the app's private files directory. toJson writes every entity field under a root that
 * also records the format version and the export time. fromJson reads the favorites array back,
 * skips entries without a type or key, and fills missing fields with defaults. writeAuto and
 * autoFile both use FILE_NAME, so the file that writeAuto saves is the one that autoFile returns.
 */
package com.example.verbtrainer

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * JSON-бэкап избранного.
 *  • Авто-файл `filesDir/jcore_favorites.json`.
 */
object FavoritesBackup {

    /**
     * This value is written into every export, but fromJson does not read it back.
     */
    private const val VERSION = 1
    const val FILE_NAME = "jcore_favorites.json"

    fun toJson(favorites: List<FavoriteEntity>): String {
        val arr = JSONArray()
        for (f in favorites) {
            arr.put(JSONObject().apply {
                put("itemType", f.itemType)
                put("itemKey", f.itemKey)
                put("reading", f.reading)
                put("translationRu", f.translationRu)
                put("translationEn", f.translationEn)
                put("jlptLevel", f.jlptLevel)
                put("note", f.note)
                put("addedAt", f.addedAt)
                put("status", f.status)
                put("learned", f.learned)
            })
        }
        val root = JSONObject().apply {
            put("version", VERSION)
            // Wall-clock milliseconds at export time; fromJson ignores this field.
            put("exportedAt", System.currentTimeMillis())
            put("favorites", arr)
        }
        // An indent of two spaces per level keeps the saved file readable by hand.
        return root.toString(2)
    }

    fun fromJson(text: String): List<FavoriteEntity> {
        val root = JSONObject(text)
        // A missing or non-array favorites entry gives an empty list. Text that is not a JSON
        // object still throws from the JSONObject constructor.
        val arr = root.optJSONArray("favorites") ?: JSONArray()
        val out = ArrayList<FavoriteEntity>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val key = o.optString("itemKey")
            val typ = o.optString("itemType")
            // An entry with a blank type or key cannot be identified, so it is dropped; for
            // example {"itemKey":""} is skipped.
            if (key.isBlank() || typ.isBlank()) continue
            // If learned is absent, it is taken from status: a status of "learned" gives true, and
            // any other or missing status gives false. A missing addedAt becomes the import time.
            out.add(
                FavoriteEntity(
                    itemType = typ,
                    itemKey = key,
                    reading = o.optString("reading", ""),
                    translationRu = o.optString("translationRu", ""),
                    translationEn = o.optString("translationEn", ""),
                    jlptLevel = o.optString("jlptLevel", ""),
                    note = o.optString("note", ""),
                    addedAt = o.optLong("addedAt", System.currentTimeMillis()),
                    status = o.optString("status", FavoriteStatus.DEFAULT),
                    learned = o.optBoolean("learned", o.optString("status", FavoriteStatus.DEFAULT) == FavoriteStatus.LEARNED)
                )
            )
        }
        return out
    }

    /** Авто-файл в filesDir. При ошибке записи возвращает null. */
    fun writeAuto(context: Context, favorites: List<FavoriteEntity>): File? = try {
        val f = File(context.filesDir, FILE_NAME)
        f.writeText(toJson(favorites))
        f
    } catch (e: Exception) {
        // Any exception, such as a write failure, is caught and reported to the caller as null.
        null
    }

    fun autoFile(context: Context): File = File(context.filesDir, FILE_NAME)
}
