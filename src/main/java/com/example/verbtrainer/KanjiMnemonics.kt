/*
 * Reads Russian and English mnemonics per kanji from a CSV asset and caches the resulting map.
 */
package com.example.verbtrainer

import android.content.Context

/**
 * Мнемоники для кандзи.
 * Формат: "кандзи,рус_мнемоника,eng_мнемоника"
 * Читаем из assets/kanji_mnemonics.csv.
 */
object KanjiMnemonics {
    private const val ASSET = "kanji_mnemonics.csv"
    @Volatile private var cache: Map<Char, KanjiMnemonic>? = null

    /** Карта кандзи→мнемоника; читает CSV и кэширует */
    fun load(context: Context): Map<Char, KanjiMnemonic> {
        cache?.let { return it }
        val map = try {
            val m = HashMap<Char, KanjiMnemonic>()
            context.assets.open(ASSET).bufferedReader().use { reader ->
                reader.lineSequence().forEach { raw ->
                    if (raw.isBlank() || raw.startsWith("kanji,")) return@forEach
                    val p = splitCsvLine(raw)
                    if (p.size < 3) return@forEach
                    // Only the first character of the key field is used, and a row with an empty
                    // key is skipped.
                    val ch = p[0].firstOrNull() ?: return@forEach
                    if (p[1].isBlank() || p[2].isBlank()) return@forEach
                    // A later row for the same character replaces an earlier one.
                    m[ch] = KanjiMnemonic(p[1], p[2])
                }
            }
            m
        } catch (e: Exception) {
            // An empty map from a failed read is cached too, so the asset is not opened again.
            emptyMap()
        }
        cache = map
        return map
    }
}
