package com.example.verbtrainer

import android.content.Context
import org.json.JSONObject

/**
 * Bundled stroke data read from `assets/kanji_strokes.json`.
 *
 * Each kanji maps to a [KanjiStrokeData]: a list of stroke polylines, a brush
 * width and optional per-stroke widths.
 *
 * The file is parsed once, on first use, and cached for the process lifetime.
 */
object KanjiStrokes {

    private const val ASSET = "kanji_strokes.json"

    @Volatile
    private var cache: Map<Char, KanjiStrokeData>? = null

    /**
     * Strokes from [context]'s bundled asset, or an empty map if it cannot be
     * read or parsed. Synchronous read + parse — call off the main thread.
     * Returns (and stores) the same map on every subsequent call.
     */
    fun load(context: Context): Map<Char, KanjiStrokeData> {
        // Unsynchronized, so concurrent first calls may each parse the asset; the last write wins,
        // and each result is built from the same asset.
        cache?.let { return it }
        val parsed: Map<Char, KanjiStrokeData> = try {
            val text = context.assets.open(ASSET).bufferedReader().use { it.readText() }
            parse(text)
        } catch (e: Exception) {
            // A missing asset or malformed JSON yields an empty map, which is cached too, so it is
            // never retried.
            emptyMap()
        }
        cache = parsed
        return parsed
    }

    private fun parse(json: String): Map<Char, KanjiStrokeData> {
        val root = JSONObject(json)
        val entries = root.optJSONObject("kanji") ?: JSONObject()
        val out = HashMap<Char, KanjiStrokeData>()
        val keys = entries.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val obj = entries.optJSONObject(key) ?: continue
            // Explicit "ch" wins; otherwise the key is read as a hex code point.
            val ch = obj.optString("ch").firstOrNull()
                ?: key.toIntOrNull(16)?.toChar()
                ?: continue
            val strokesArr = obj.optJSONArray("strokes") ?: continue
            val strokes = ArrayList<List<Pair<Float, Float>>>(strokesArr.length())
            for (s in 0 until strokesArr.length()) {
                val pts = strokesArr.optJSONArray(s) ?: continue
                val points = ArrayList<Pair<Float, Float>>(pts.length())
                for (i in 0 until pts.length()) {
                    val xy = pts.optJSONArray(i) ?: continue
                    // A missing or non-numeric coordinate becomes NaN rather than skipping the
                    // point.
                    points.add(xy.optDouble(0).toFloat() to xy.optDouble(1).toFloat())
                }
                // Strokes with fewer than two points are dropped.
                if (points.size >= 2) strokes.add(points)
            }
            if (strokes.isEmpty()) continue
            // Zero or negative widths become null, the same as explicit nulls.
            val widthsArr = obj.optJSONArray("widths")
            val widths: List<Float?> = if (widthsArr == null) emptyList()
            else (0 until widthsArr.length()).map { i ->
                if (widthsArr.isNull(i)) null else widthsArr.optDouble(i).toFloat().takeIf { it > 0f }
            }
            // A later key resolving to the same char overwrites the earlier entry; brush defaults
            // to 4.
            out[ch] = KanjiStrokeData(strokes, obj.optDouble("brush", 4.0).toFloat(), widths)
        }
        return out
    }
}
