package com.example.verbtrainer

/** Распределение лексики: сколько слов каждого уровня. */
data class LevelCount(val level: String, val cnt: Int)
