package com.example.verbtrainer

import android.content.Context

object DupMap {
    private const val ASSET = "dup_map.csv"

    @Volatile private var cache: Map<String, String>? = null   // "word\u0001reading" -> "ownerWord\u0001ownerReading"
    @Volatile private var katakana: Map<String, List<String>> = emptyMap()
    @Volatile private var dupsByOwner: Map<String, List<Pair<String, String>>> = emptyMap()

    private fun key(word: String, reading: String) = "$word\u0001$reading"

    private fun isKatakana(ch: Char) = ch in '\u30A1'..'\u30FA' || ch == '\u30FC'

    fun load(context: Context): Map<String, String> {
        // Once cache is set, the same map instance is returned and the asset is not read again.
        cache?.let { return it }
        val map = HashMap<String, String>()
        val katakanaTmp = HashMap<String, MutableList<String>>()   // ownerKey -> katakana-варианты
        val dupsTmp = HashMap<String, MutableList<Pair<String, String>>>() // ownerKey -> члены кластера
        try {
            context.assets.open(ASSET).bufferedReader().useLines { lines ->
                for (ln in lines) {
                    if (ln.isBlank() || ln.startsWith("dupWord,") || ln.startsWith("#")) continue
                    val p = splitCsvLine(ln)
                    // A row is kept only if it has a dupWord and an ownerWord. A blank reading is
                    // still accepted.
                    if (p.size < 3 || p[0].isBlank() || p[2].isBlank()) continue
                    val ownerWord = p[2]
                    val ownerReading = p.getOrNull(3)?.takeIf { it.isNotBlank() } ?: p[1]
                    val owner = key(ownerWord, ownerReading)
                    map[key(p[0], p[1])] = owner
                    dupsTmp.getOrPut(owner) { mutableListOf() }.add(p[0] to p[1])
                    if (p[0].all(::isKatakana)) {
                        // Keyed by ownerWord with ownerReading.
                        katakanaTmp.getOrPut(owner) { mutableListOf() }.add(p[0])
                    }
                }
            }
        } catch (e: Exception) {
            // asset отсутствует/не читается: карты остаются с тем, что успели прочитать.
        }
        // cache is assigned last. A thread that sees a non-null cache through these volatile
        // writes also sees katakana and dupsByOwner already set.
        katakana = katakanaTmp
        dupsByOwner = dupsTmp
        cache = map
        return map
    }

    /* Katakana-варианты владельца кластера (ownerWord,ownerReading). Пусто, если их нет. */
    fun katakanaOf(context: Context, word: String, reading: String): List<String> {
        load(context)
        return katakana[key(word, reading)] ?: emptyList()
    }

    /* Члены кластера дублей по владельцу (ownerWord,ownerReading). Пусто без дублей. */
    fun dupsOf(context: Context, word: String, reading: String): List<Pair<String, String>> {
        load(context)
        return dupsByOwner[key(word, reading)] ?: emptyList()
    }

    /* Возвращает (ownerWord, ownerReading) если элемент — член кластера дублей, иначе null. */
    fun ownerOf(context: Context, word: String, reading: String): Pair<String, String>? {
        // Returns null when the pair is not listed as a dup, including when the pair is itself an
        // owner.
        val owner = load(context)[key(word, reading)] ?: return null
        return splitKey(owner)
    }

    fun splitKey(k: String): Pair<String, String> {
        return k.substringBefore('\u0001') to k.substringAfter('\u0001')
    }
}
