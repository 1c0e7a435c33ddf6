package com.example.verbtrainer

import android.content.Context

/**
 * Provides per-kanji stroke reference paths loaded from stroke_refs.txt in assets/.
 * Format per line:
 *
 *   char \t x1,y1 x2,y2 x3,y3 …(\t x1,y1 x2,y2 …)
 */
object StrokeRefs {

    @Volatile private var cache: Map<Char, KanjiStrokeData>? = null

    fun load(context: Context): Map<Char, KanjiStrokeData> {
        cache?.let { return it }
        // The result is cached even when loading fails. Built completely
        // then published, so a partially filled map is never visible.
        val result = try {
            context.assets.open("stroke_refs.txt").bufferedReader().useLines { seq ->
                val map = HashMap<Char, KanjiStrokeData>(5000)
                for (line in seq) {
                    if (line.isEmpty() || line.startsWith("#")) continue
                    val tab = line.indexOf('\t')
                    if (tab <= 0) continue
                    val char = line[0]
                    val strokeStrs = line.substring(tab + 1).split('\t')
                    val strokes = ArrayList<List<Pair<Float, Float>>>(8)
                    for (strokeStr in strokeStrs) {
                        val points = ArrayList<Pair<Float, Float>>(4)
                        for (pt in strokeStr.split(' ')) {
                            val c = pt.indexOf(',')
                            if (c <= 0) continue
                            val x = pt.substring(0, c).toFloatOrNull() ?: continue
                            val y = pt.substring(c + 1).toFloatOrNull() ?: continue
                            points.add(x to y)
                        }
                        if (points.size >= 2) strokes.add(points)
                    }
                    if (strokes.isNotEmpty()) {
                        map[char] = KanjiStrokeData(strokes,10f)
                    }
                }
                map
            }
        } catch (e: Exception) {
            emptyMap()
        }
        cache = result
        return result
    }
}
