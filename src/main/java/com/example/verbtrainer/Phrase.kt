package com.example.verbtrainer

// Фраза разговорника с производными полями для показа и поиска.
data class Phrase(
    val id: String,
    val jp: String,        // как пишется по-японски (с фуригана в скобках)
    val ru: String,        // русский вариант
    val en: String,        // английский вариант
    val romaji: String = "",   // чтение латиницей
    // Имя говорящего и две заметки; по умолчанию пустые строки.
    val speaker: String = "",
    val noteRu: String = "",
    val noteEn: String = "",
    // Тип записи; по умолчанию "phrase".
    val kind: String = "phrase",
) {
    // Чтение в скобках после кандзи переводится в полноширинные скобки;
    // plain — тот же текст без чтения.
    val ruby = jp.replace(Regex("(?<=[一-龯々])\\(([ぁ-ゖァ-ヺー・]+)\\)")) { "（${it.groupValues[1]}）" }
    /**
     * Initializers run in order, so plain must follow ruby or it would read null.
     */
    val plain = MorphAnalyzer.stripRuby(ruby)

    // Чтение: кандзи с фуриганой в скобках заменяются самой фуриганой.
    private val reading = ruby.replace(Regex("[一-龯々]+（([ぁ-ゖァ-ヺー・]+)）"), "$1")
    // Нормализованная строка всех полей для сравнения с запросом.
    private val searchText = phrasebookSearchText(plain, reading, romaji, ru, en, noteRu, noteEn)

    /**
     * An empty query matches every phrase. matchesNormalized lets one normalized query be reused
     * across many phrases.
     */
    fun matches(query: String): Boolean = matchesNormalized(normalizePhrasebookSearch(query))
    internal fun matchesNormalized(query: String): Boolean = searchText.contains(query)
}
