package com.example.verbtrainer

/** Виды деталей состава кандзи. */
enum class KanjiPartKind {
    /**
     * Constant order sets ordinal values and compareTo; reordering changes both.
     */
    OWN_CARD,
    RADICAL_KEY,
    RADICAL,
    STROKE
}
