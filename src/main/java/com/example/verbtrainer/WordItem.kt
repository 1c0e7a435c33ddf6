package com.example.verbtrainer

/**
 * One dictionary row: a verb, an adjective, a noun or a kanji. The fav* values are what a
 * favorite of this row stores (itemType, itemKey, reading, translations).
 */
sealed class WordItem {
    data class Verb(val e: VerbEntity) : WordItem()
    data class Adj(val e: AdjectiveEntity) : WordItem()
    data class Noun(val e: NounEntity) : WordItem()
    data class Kanji(val e: KanjiEntity) : WordItem()

    /** Written form shown in the row. */
    val wordText: String
        get() = when (this) {
            is Verb -> e.infinitive
            is Adj -> e.kanji
            is Noun -> e.kanji
            is Kanji -> e.kanji
        }

    val favType: String
        get() = when (this) {
            is Verb -> "verb"
            is Adj -> "adjective"
            is Noun -> "noun"
            is Kanji -> "kanji"
        }

    val favKey: String get() = wordText

    /** Kanji store their kunyomi, or the onyomi when there is no kunyomi. */
    val favReading: String
        get() = when (this) {
            is Verb -> e.reading
            is Adj -> e.reading
            is Noun -> e.reading
            is Kanji -> e.kunyomi.ifBlank { e.onyomi }
        }

    val favRu: String
        get() = when (this) {
            is Verb -> e.translationRu
            is Adj -> e.translationRu
            is Noun -> e.translationRu
            is Kanji -> e.meaningRu
        }

    val favEn: String
        get() = when (this) {
            is Verb -> e.translationEn
            is Adj -> e.translationEn
            is Noun -> e.translationEn
            is Kanji -> e.meaningEn
        }

    val jlptLevel: String
        get() = when (this) {
            is Verb -> e.jlptLevel
            is Adj -> e.jlptLevel
            is Noun -> e.jlptLevel
            is Kanji -> e.jlptLevel
        }

    /** Frequency rank of the word; kanji have none (0). */
    val freqRank: Int
        get() = when (this) {
            is Verb -> e.freqRank
            is Adj -> e.freqRank
            is Noun -> e.freqRank
            is Kanji -> 0
        }
}
