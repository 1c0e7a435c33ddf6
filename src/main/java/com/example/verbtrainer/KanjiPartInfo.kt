package com.example.verbtrainer

/** Деталь состава кандзи с подписями для показа. */
data class KanjiPartInfo(
    val ch: String,
    val kind: KanjiPartKind,
    val nameJp: String = "",
    /** Русский текст о детали. */
    val ru: String = "",
    /** Английский текст о детали. */
    val en: String = "",
    /** Часть речи по-русски. */
    val posRu: String = "",
    val posEn: String = "",
    val reading: String = "",
    val parent: String = "",
    /** Куда ведёт тап по детали. */
    val openTarget: String = "",
    /** Номер радикала; 0 — не радикал. */
    val radicalNumber: Int = 0,
    /** Число черт радикала. */
    val radicalStrokes: Int = 0,
    val isStroke: Boolean = false
)
