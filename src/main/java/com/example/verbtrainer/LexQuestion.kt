package com.example.verbtrainer

/**
 * One word card for quizzing; prompt senses default to null and the alts and loose pair lists to
 * empty.
 */
data class LexQuestion(
    val word: String,      // 食べる
    val reading: String,   // たべる
    val reading2: String,  // второе чтение
    val romaji: String,    // taberu
    val level: String,     // N5
    val type: String,      // тип слова
    val translationRu: String,   // «есть»
    val translationEn: String,   // "to eat"
    val promptSense: String? = null,      // краткий смысл в подсказке
    val promptSenseFull: String? = null,  // полный смысл в подсказке
    val alts: List<Pair<String, String>> = emptyList(),
    val loose: List<Pair<String, String>> = emptyList()
)
