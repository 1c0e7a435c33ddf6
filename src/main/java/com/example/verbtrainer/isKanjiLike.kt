package com.example.verbtrainer

/** True for a character written and read like a kanji: an ideograph or the repeat mark 々. */
fun isKanjiLike(c: Char): Boolean = isIdeograph(c) || c == '々'
