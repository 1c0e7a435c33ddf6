package com.example.verbtrainer

/** Освоенность слов по уровню: выучено из общего числа. */
data class LevelCoverage(val level: String, val learned: Int, val total: Int)
