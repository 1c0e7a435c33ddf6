package com.example.verbtrainer

/** Один элемент истории поиска; ru/en – метки на двух языках. */
data class SearchHistoryEntry(
    val type: String, val key: String, val reading: String, val level: String,
    val ru: String, val en: String)
