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
) {
    companion object {
        /**
         * A dictionary row as a resolved word outside any text: the word itself is the surface,
         * with no form and no range. The question's own word gets the QUIZ origin.
         */
        fun from(e: WordEntity, isQuestion: Boolean): ResolvedWord = ResolvedWord(
            word = e.word,
            reading = e.reading,
            ru = e.translationRu,
            en = e.translationEn,
            type = e.type.substringBefore(' '),
            form = null,
            surface = e.word,
            range = IntRange.EMPTY,
            subtype = e.subtype,
            extra = e.extra,
            pitchAccent = e.pitchAccent,
            entryOrigin = if (isQuestion) EntryOrigin.QUIZ else EntryOrigin.NONE,
        )
    }
}
