package com.example.verbtrainer

/**
 * Формы существительного для счётной фразы: ru1 – «1 минута», ru24 – «2–4 минуты»,
 * ru5 – «5 минут»; en1 / enMany – единственное и множественное число; note – пояснение в скобках.
 */
data class CountedNoun(
    val ru1: String,
    val ru24: String,
    val ru5: String,
    val en1: String,
    val enMany: String,
    val noteRu: String = "",
    val noteEn: String = "",
)
