package com.example.verbtrainer

/**
 * Подготовка выражения MATCH для FTS4.
 * Всё, кроме букв и цифр, заменяется пробелами; каждое слово ищется по префиксу.
 */
object WordFtsSearch {
    fun matchExpr(q: String): String? {
        // Example: "tabe-ru, eat!" splits into tabe, ru, eat.
        val t = q.replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim().split(' ').filter { it.isNotEmpty() }
        // No letters or digits gives null instead of an empty expression.
        if (t.isEmpty()) return null
        return t.joinToString(" ") { "$it*" }
    }
}
