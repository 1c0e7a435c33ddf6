/*
 * Holds one resolved entry with reading, type details, pitch accent, glosses and level; tag
 * defaults to null and origin to false.
 */
package com.example.verbtrainer

data class ResolvedEntry(
    val word: String,
    val reading: String,
    val type: String,
    val subtype: String,
    val extra: String,
    val pitchAccent: String,
    val ru: String,
    val en: String,
    val level: String,
    val tag: String? = null,
    val origin: Boolean = false,
)
