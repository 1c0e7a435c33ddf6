package com.example.verbtrainer

/** Слово-суффикс с переводом RU + EN. */
data class KeigoSuffix(
    val word: KeigoForm,
    val ru: String,
    val en: String,
)
