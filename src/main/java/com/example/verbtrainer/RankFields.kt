package com.example.verbtrainer

/**
 * Поля слова для ранжирования: написание, чтения и значения.
 * Pre-normalised (lowercased / split) fields of one dictionary item for ranking.
 */
internal data class RankFields(
    val k: String,            // kanji/headword, lowercased
    val r: String,            // reading, lowercased
    val ro: String,           // romaji, lowercased ("" for adjectives and kanji items)
    val readings: List<String>,   // reading split into individual readings (on/kun), for exact match
    val meanings: List<RankMeaning>,  // individual senses, each tagged with its index within its translation
    val trAll: String         // whole concatenated translation (RU+EN), fallback "contains"
)
