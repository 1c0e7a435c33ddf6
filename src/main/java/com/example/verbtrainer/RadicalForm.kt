package com.example.verbtrainer

/**
 * Вариантная форма радикала.
 */
data class RadicalForm(
    val form: String,
    val parent: String = "", // радикал, к которому относится форма
    val nameJp: String = "",
    val ru: String = "",
    val en: String = "",
    val posRu: String = "",
    val posEn: String = "",
    val stroke: Boolean = false,
)
