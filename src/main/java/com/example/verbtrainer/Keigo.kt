package com.example.verbtrainer

// furi() — текст с фуриганой; без чтения — просто текст.
fun KeigoForm.furi(): String {
    if (reading.isEmpty()) return text
    val token = text
    return MorphAnalyzer.furiganaForToken(token, reading) ?: text
}

/**
 * Какие формы какого глагола совпадают со словом.
 * Возвращает список (глагол, уровень формы). Сравниваем по text и reading,
 * также без «だ» на конце.
 */
fun Keigo.matches(word: String): List<Pair<KeigoVerb, KeigoLevel>> {
    if (word.isBlank()) return emptyList()
    fun KeigoForm.hit(): Boolean {
        // reading опционален — матчим по text, и по reading если он есть.
        val candidates = listOf(text, reading).filter { it.isNotEmpty() }
        // A form ending in だ also matches the word without it.
        return candidates.any { it == word || it.removeSuffix("だ") == word }
    }
    val res = ArrayList<Pair<KeigoVerb, KeigoLevel>>()
    for (v in verbs) {
        // when stops at the first hit, so each verb is added at most once, PLAIN winning over
        // SONKEI, then KENJOU.
        when {
            v.plain.hit() -> res += v to KeigoLevel.PLAIN
            v.sonkei.any { it.hit() } -> res += v to KeigoLevel.SONKEI
            v.kenjou.any { it.hit() } -> res += v to KeigoLevel.KENJOU
            // teinei не сравнивается
        }
    }
    return res
}
