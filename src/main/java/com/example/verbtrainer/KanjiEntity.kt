/*
 * Holds one kanji with its readings, Russian and English meanings, and level.
 */
package com.example.verbtrainer

data class KanjiEntity(
    val id: Int = 0,
    val kanji: String,
    val onyomi: String,
    val kunyomi: String,
    val meaningRu: String,
    val meaningEn: String,
    val jlptLevel: String
)
