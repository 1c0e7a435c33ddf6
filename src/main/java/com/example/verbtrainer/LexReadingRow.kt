package com.example.verbtrainer

/**
 * Same word, reading and both translations as LexQuestion, nothing else.
 */
data class LexReadingRow(
    val word: String,        // 食べる
    val reading: String,     // たべる
    val translationRu: String, // «есть»
    val translationEn: String  // «to eat»
)
