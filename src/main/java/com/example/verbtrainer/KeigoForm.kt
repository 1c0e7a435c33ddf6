package com.example.verbtrainer

/**
 * Одна форма слова: текст + чтение (каной). reading может быть пустым.
 */
data class KeigoForm(val text: String, val reading: String = "") {
    companion object {
        /** Парсит "text|reading". Без "|" → reading пустой. */
        fun parse(s: String): KeigoForm {
            val p = s.split('|')
            // Parts after a second "|" are dropped: "a|b|c" gives reading "b".
            return KeigoForm(p[0], if (p.size > 1) p[1] else "")
        }
    }
}
