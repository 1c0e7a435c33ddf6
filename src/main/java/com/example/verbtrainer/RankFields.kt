package com.example.verbtrainer

/** Поля слова для ранжирования: написание, чтения и значения. */
private data class RankFields(
    val k: String,
    val r: String,
    val ro: String,
    val readings: List<String>,
    val meanings: List<RankMeaning>,
    val trAll: String,
)
