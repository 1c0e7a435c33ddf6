/*
 * One sense of a translation, paired with its index there.
 */
package com.example.verbtrainer

internal data class RankMeaning(
    val text: String,
    val idx: Int,
)
