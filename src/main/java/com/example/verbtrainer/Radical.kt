package com.example.verbtrainer

/**
 * Радикал кандзи.
 */
data class Radical(
    val number: Int,
    val char: String,
    val nameJp: String,
    val ru: String,
    val en: String,
    val variants: List<String> = emptyList(),
    val posRu: String = "",
    val posEn: String = "",
    val stroke: Boolean = false,
)
