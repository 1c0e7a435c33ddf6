package com.example.verbtrainer

/** Группа счётчиков для справочника: название (ru, en) и счётчики в порядке показа. */
data class CounterGroup(val ru: String, val en: String, val items: List<String>)
