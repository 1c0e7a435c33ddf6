package com.example.verbtrainer

/**
 * As a data class, equality and copy() compare every field, including the others, formParts and
 * entries lists; all fields after range have defaults, so callers may omit them.
 */
data class ResolvedWord(
    val word: String,
    val reading: String,
    val ru: String,
    val en: String,
    val type: String,
    val form: DeconjForm?,
    val surface: String,
    val range: IntRange,
    val others: List<ResolvedAlt> = emptyList(),
    val subtype: String = "",
    val extra: String = "",
    val pitchAccent: String = "",
    // Линейные части формы слова (component-строки заголовочной записи).
    val formParts: List<String> = emptyList(),
    // Все словарные записи слова как доменные ResolvedEntry.
    val entries: List<ResolvedEntry> = emptyList(),
    // Происхождение entries.
    val entryOrigin: EntryOrigin = EntryOrigin.NONE,
    // Признак того, что чтение взято из контекста.
    val contextReading: Boolean = false,
)
