package com.example.verbtrainer

/**
 * Theory text for one verb pair: an intro plus both blocks.
 */
internal data class TrTheory(
    val intro: String,
    /** Transitive (他動詞). */
    val vt: TrTheoryBlock,
    /** Intransitive (自動詞). */
    val vi: TrTheoryBlock,
)
