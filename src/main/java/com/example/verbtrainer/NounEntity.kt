package com.example.verbtrainer

// ========== СУЩНОСТИ — существительные ==========
data class NounEntity(
    val id: Int = 0,
    val kanji: String,
    val reading: String,
    val romaji: String = "",
    val pos: String = "",
    val jlptLevel: String,
    val translationRu: String,
    val translationEn: String,
    val exampleSentence: String? = null,
    val exampleTranslationRu: String? = null,
    val exampleTranslationEn: String? = null,
    val exampleFuri: String? = null,
    val pitchAccent: String = "",
    val freqRank: Int = 0,
    val subtype: String = ""
)
