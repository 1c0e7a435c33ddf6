/*
 * Reads a bundled CSV of word pairs into a map keyed as vi|vt and caches it after the first load.
 * load splits each line with splitCsv and stores the two glosses, and of looks a pair up in the
 * map that load returned.
 */
package com.example.verbtrainer

import android.content.Context

/**
 * (vi_word|vt_word) -> (vi gloss, vt gloss). A missing pair gives null; a load error gives an empty map.
 */
object PairGlosses {
    private const val ASSET = "pair_glosses.csv"

    /**
     * Holds either the parsed map or the empty map from a failed read, and later calls return it
     * as is.
     */
    @Volatile private var cache: Map<String, Pair<PairGloss, PairGloss>>? = null

    private fun key(vi: String, vt: String) = "$vi|$vt"

    fun load(context: Context): Map<String, Pair<PairGloss, PairGloss>> {
        cache?.let { return it }
        val out = try {
            val map = HashMap<String, Pair<PairGloss, PairGloss>>()
            context.assets.open(ASSET).bufferedReader().use { br ->
                br.lineSequence().forEach { line ->
                    if (line.isBlank() || line.startsWith("vi_word,")) return@forEach
                    val parts = splitCsv(line)
                    // A row needs six non-blank fields, extra columns are ignored, and a later row
                    // for the same pair replaces an earlier one.
                    if (parts.size < 6 || parts.any { it.isBlank() }) return@forEach
                    // The columns run vi, vt, vi ru, vt ru, vi en, vt en, so the vi gloss takes
                    // parts 2 and 4 and the vt gloss takes parts 3 and 5.
                    map[key(parts[0], parts[1])] =
                        PairGloss(parts[2], parts[4]) to PairGloss(parts[3], parts[5])
                }
            }
            map
        } catch (e: Exception) {
            emptyMap()
        }
        cache = out
        return out
    }

    fun of(map: Map<String, Pair<PairGloss, PairGloss>>, vi: String, vt: String): Pair<PairGloss, PairGloss>? =
        map[key(vi, vt)]

    private fun splitCsv(line: String): List<String> {
        val out = ArrayList<String>(6)
        val sb = StringBuilder()
        var inQ = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                // Inside quotes, a doubled quote becomes one literal quote. A field of four quote
                // characters opens on the first, appends one quote for the middle pair and closes
                // on the last.
                inQ && c == '"' && i + 1 < line.length && line[i + 1] == '"' -> {
                    sb.append('"'); i++
                }
                c == '"' -> inQ = !inQ
                c == ',' && !inQ -> {
                    out.add(sb.toString().trim()); sb.setLength(0)
                }
                else -> sb.append(c)
            }
            i++
        }
        // The final field has no trailing comma, so it is added after the loop. Every field is
        // trimmed, including spaces inside quotes.
        out.add(sb.toString().trim())
        return out
    }
}
