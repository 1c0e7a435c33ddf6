package com.example.verbtrainer

/**
 * When casual is non-empty, it lines up with words column by column.
 */
data class KosoadoRow(
    val labelRu: String,
    val labelEn: String,
    val glossRu: String,     // «этот / тот / вон тот / который?» параллельно колонкам
    val glossEn: String,
    val words: List<String>, // [こ, そ, あ, ど] или [こちら,そちら,あちら,どちら]
    val casual: List<String> = emptyList(), // разговорный вариант (こっち), если есть
    val exJp: String, val exWord: String, val exRu: String, val exEn: String
)
