package com.example.verbtrainer

/** Иероглиф для письма с данными черт. */
data class WritableKanji(
    val char: Char,
    val data: KanjiStrokeData,
) {
    /** Хирагана или катакана. */
    fun isKana(): Boolean = char in '\u3041' until '\u30a0' || char in '\u30a1' until '\u3100'
}
