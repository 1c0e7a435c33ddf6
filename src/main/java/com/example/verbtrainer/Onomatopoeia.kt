/*
 * Loads onomatopoeia vocabulary from a bundled JSON asset into an OnomatopoeiaData that is cached
 * for the process, and looks entries up by reading. entryFor folds katakana to hiragana and then
 * calls load. On a cache miss, load reads the asset and passes the root object to parse. parse
 * builds the items and sets, and uses axis for the three value lists.
 */
package com.example.verbtrainer

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object Onomatopoeia {
    private const val ASSET = "onomatopoeia.json"
    @Volatile private var cache: OnomatopoeiaData? = null

    fun load(context: Context): OnomatopoeiaData {
        // Once set, the cached value is returned without reading the asset again.
        cache?.let { return it }
        val data = try {
            val text = context.assets.open(ASSET).bufferedReader().use { it.readText() }
            parse(JSONObject(text))
        } catch (e: Exception) {
            // Any failure, from a missing asset to malformed JSON, yields EMPTY. That result is
            // cached as well, so later calls do not retry.
            OnomatopoeiaData.EMPTY
        }
        cache = data
        return data
    }

    /**
     * Entry for a vocabulary word, matched by exact reading (katakana is folded to hiragana first).
     * Words without a match return null.
     */
    fun entryFor(context: Context, word: String): Pair<OnoEntry, OnomatopoeiaData>? {
        // Blank input returns null before the asset is ever loaded.
        if (word.isBlank()) return null
        val hira = buildString {
            for (c in word) {
                val code = c.code
                // Only this katakana range shifts down by 0x60 to its hiragana counterpart, so ド
                // (0x30C9) becomes ど (0x3069). The long-vowel mark, kanji and Latin letters pass
                // through unchanged.
                append(if (code in 0x30A1..0x30F6) (code - 0x60).toChar() else c) // ァ-ヶ -> ぁ-ゖ
            }
        }
        // A word that contained katakana and ends in と after folding is not looked up.
        if (hira != word && hira.endsWith('と')) return null
        val data = load(context)
        // A linear scan takes the first entry whose w equals the folded text exactly, and the
        // whole data set is returned with it.
        val entry = data.items.firstOrNull { it.w == hira } ?: return null
        return entry to data
    }

    /**
     * Reads the array of objects under key as axis values. A missing array gives an empty list,
     * non-object elements are skipped, and absent fields become empty strings through optString.
     */
    private fun axis(root: JSONObject, key: String): List<OnoAxisValue> {
        val out = mutableListOf<OnoAxisValue>()
        val arr = root.optJSONArray(key) ?: return out
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            out += OnoAxisValue(o.optString("id"), o.optString("jp"), o.optString("ru"), o.optString("en"))
        }
        return out
    }

    /**
     * Builds the model leniently, so malformed pieces are dropped instead of failing the whole
     * load.
     */
    private fun parse(root: JSONObject): OnomatopoeiaData {
        val items = mutableListOf<OnoEntry>()
        val ia = root.optJSONArray("items")
        if (ia != null) for (i in 0 until ia.length()) {
            val o = ia.optJSONObject(i) ?: continue
            // Entries without a reading are skipped, since entryFor matches on w.
            val w = o.optString("w"); if (w.isBlank()) continue
            val senses = mutableListOf<OnoSense>()
            val sa = o.optJSONArray("senses")
            if (sa != null) for (j in 0 until sa.length()) {
                val s = sa.optJSONObject(j) ?: continue
                val ru = s.optString("ru"); val en = s.optString("en")
                // A sense needs at least one of ru or en, and blank patterns are filtered out on
                // the next lines.
                if (ru.isBlank() && en.isBlank()) continue
                val pat = mutableListOf<String>()
                val pa = s.optJSONArray("patterns")
                if (pa != null) for (k in 0 until pa.length()) pa.optString(k).takeIf { it.isNotBlank() }?.let { pat.add(it) }
                senses.add(
                    OnoSense(
                        ru, en, pat,
                        s.optString("jp"), s.optString("jpRu"), s.optString("jpEn")
                    )
                )
            }
            // An entry whose senses were all dropped is not kept.
            if (senses.isEmpty()) continue
            items.add(
                OnoEntry(
                    w, o.optString("theme"), o.optString("type"), o.optString("form"), o.optString("level"),
                    o.optString("shortRu"), o.optString("shortEn"),
                    senses,
                    o.optString("noteRu"), o.optString("noteEn")
                )
            )
        }

        val sets = mutableListOf<OnoSet>()
        val sta = root.optJSONArray("sets")
        if (sta != null) for (i in 0 until sta.length()) {
            val o = sta.optJSONObject(i) ?: continue
            val words = mutableListOf<String>()
            val wa = o.optJSONArray("words")
            if (wa != null) for (k in 0 until wa.length()) wa.optString(k).takeIf { it.isNotBlank() }?.let { words.add(it) }
            // A set must keep at least two non-blank words after filtering, so the words ["a", ""]
            // leave one and the set is skipped.
            if (words.size < 2) continue
            val examples = mutableListOf<OnoSetExample>()
            val ea = o.optJSONArray("examples")
            if (ea != null) for (k in 0 until ea.length()) {
                val e = ea.optJSONObject(k) ?: continue
                // Examples without Japanese text are skipped, while their other fields may be
                // empty.
                val jp = e.optString("jp"); if (jp.isBlank()) continue
                examples.add(
                    OnoSetExample(
                        jp,
                        e.optString("which"),
                        e.optString("jpRu"), e.optString("jpEn"), e.optString("whyRu"), e.optString("whyEn")
                    )
                )
            }
            sets.add(OnoSet(words, o.optString("ru"), o.optString("en"), examples))
        }

        // The axis lists are read separately from the items, so an entry's theme, type or form is
        // not checked against them.
        return OnomatopoeiaData(axis(root, "themes"), axis(root, "types"), axis(root, "forms"), items, sets)
    }
}
