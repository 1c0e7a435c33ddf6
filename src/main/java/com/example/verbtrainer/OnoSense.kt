package com.example.verbtrainer

/** One meaning sense of a word.
 *  `jp` is a short Japanese meaning/usage clue. */
data class OnoSense(
    val ru: String,
    val en: String,
    val patterns: List<String>,
    val jp: String,         // short Japanese meaning/usage clue
    // per-language Japanese clues
    val jpRu: String,
    val jpEn: String,
)
