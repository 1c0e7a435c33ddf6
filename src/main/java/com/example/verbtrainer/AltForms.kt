package com.example.verbtrainer

import android.content.Context

/**
 * Альтернативные написания слов словаря: assets/alt_forms.csv, строки "word,reading,altForm"
 * (по строке на написание; заголовок "word," и строки с # пропускаются).
 */
object AltForms {
    private const val ASSET = "alt_forms.csv"

    @Volatile private var cache: Map<String, List<String>>? = null   // "word\u0001reading" -> написания

    private fun key(word: String, reading: String) = "$word\u0001$reading"

    /** Все написания по ключу "word\u0001reading" (как [DictAltForm.key]); asset читается один раз. */
    fun load(context: Context): Map<String, List<String>> {
        cache?.let { return it }
        val map = LinkedHashMap<String, MutableList<String>>()
        try {
            context.assets.open(ASSET).bufferedReader().useLines { lines ->
                for (ln in lines) {
                    if (ln.isBlank() || ln.startsWith("word,") || ln.startsWith("#")) continue
                    val p = splitCsvLine(ln)
                    if (p.size < 3 || p[0].isBlank() || p[2].isBlank()) continue
                    val forms = map.getOrPut(key(p[0], p[1])) { mutableListOf() }
                    if (p[2] !in forms) forms.add(p[2])
                }
            }
        } catch (e: Exception) {
            // asset отсутствует/не читается: остаётся то, что успели прочитать.
        }
        cache = map
        return map
    }

    /** Написания слова (word, reading); пусто, если их нет. */
    fun of(context: Context, word: String, reading: String): List<String> =
        load(context)[key(word, reading)] ?: emptyList()
}
