/*
 * Holds one alternative word with its reading, type and Russian and English glosses.
 */
package com.example.verbtrainer

data class ResolvedAlt(
    val word: String,
    val reading: String,
    val type: String,
    val ru: String,
    val en: String,
)
