package com.example.verbtrainer

/**
 * Only infinitive, reading, group, jlptLevel and both translations must be supplied. The other
 * fields default to 0, empty strings or null.
 */
data class VerbEntity(
    val id: Int = 0,
    val infinitive: String,       // 辞書形 (かく)
    val reading: String,          // かく
    val romaji: String = "",       // kaku
    val group: Int,               // 1, 2, 3
    val jlptLevel: String,        // N5, N4, N3…
    val translationRu: String,    // русский перевод
    val translationEn: String,    // английский перевод
    val transitivity: String = "",
    val exampleSentence: String? = null,
    val exampleTranslationRu: String? = null,
    val exampleTranslationEn: String? = null,
    val exampleFuri: String? = null,  // example sentence with furigana (e.g. へんじ[返事]をかきます。)
    val pitchAccent: String = "",
    val pairWord: String = "",        // transitive↔intransitive partner (e.g. "決まる" for "決める")
    val freqRank: Int = 0
)
