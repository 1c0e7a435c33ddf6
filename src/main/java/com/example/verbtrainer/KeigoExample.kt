package com.example.verbtrainer

/** Пример: предложение, выделяемая часть и перевод RU + EN. */
data class KeigoExample(
    val jp: String,
    val emphasize: String,
    val ru: String,
    val en: String,
)
