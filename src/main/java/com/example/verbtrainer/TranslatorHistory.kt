/*
 * Keeps a newest-first translation history as one JSON array string in TranslatorPrefs. load
 * parses that string, and add, remove and clear each load the list, change it and write it back
 * through save.
 */
package com.example.verbtrainer

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** History of translations with coalescing: an extension of the previous entry within [MERGE_MS]
 *  replaces it; an exact repeat is not stored again. Dialog entries never merge. */
internal object TranslatorHistory {
    private const val KEY = "history"
    private const val MERGE_MS = 90_000L
    private const val CAP = 200

    /**
     * Unparseable stored JSON yields an empty list, and missing fields fall back to the opt*
     * defaults.
     */
    fun load(ctx: Context): List<TrHistItem> = runCatching {
        val a = JSONArray(TranslatorPrefs.getS(ctx, KEY, "[]"))
        (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            TrHistItem(o.optLong("ts"), o.optString("src"), o.optString("dst"),
                o.optString("text"), o.optString("result"), o.optString("source"), o.optBoolean("dialog"))
        }
    }.getOrDefault(emptyList())

    private fun save(ctx: Context, l: List<TrHistItem>) {
        val a = JSONArray()
        // Index 0 is the newest entry, so only the newest CAP entries are kept.
        l.take(CAP).forEach { h ->
            a.put(JSONObject().put("ts", h.ts).put("src", h.src).put("dst", h.dst)
                .put("text", h.text).put("result", h.result).put("source", h.source)
                .put("dialog", h.dialog))
        }
        TranslatorPrefs.setS(ctx, KEY, a.toString())
    }

    fun add(ctx: Context, item: TrHistItem): List<TrHistItem> {
        val list = load(ctx).toMutableList()
        val first = list.firstOrNull()
        // If the head has text "Hel" at ts 0 and the new item has "Hello" at ts 60000, then 60000
        // < MERGE_MS and one text is a prefix of the other, so the head is replaced.
        if (first != null && !item.dialog && !first.dialog &&
            item.ts - first.ts < MERGE_MS &&
            (item.text.startsWith(first.text) || first.text.startsWith(item.text)))
            list.removeAt(0)
        else if (first != null && first.text == item.text && first.result == item.result)
            return list
        list.add(0, item); save(ctx, list); return list.take(CAP)
    }

    fun remove(ctx: Context, item: TrHistItem): List<TrHistItem> {
        // Entries are matched by text plus timestamp, and every match is dropped.
        val l = load(ctx).filterNot { it.text == item.text && it.ts == item.ts }
        save(ctx, l); return l
    }
    fun clear(ctx: Context) = save(ctx, emptyList())
}
