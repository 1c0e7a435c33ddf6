package com.example.verbtrainer

/** Исходное слово — то же написание и то же чтение, что у входного. */
internal fun buildEntriesIsOrigin(originWord: String, originReading: String, e: WordEntity): Boolean =
    e.word == originWord && e.reading == originReading

/** Ранг уровня: от N5 (0) до N1 (4); любой другой уровень — 5, после всех. */
internal fun buildEntriesLvRank(lv: String): Int =
    when (lv) { "N1" -> 4; "N2" -> 3; "N3" -> 2; "N4" -> 1; "N5" -> 0; else -> 5 }
