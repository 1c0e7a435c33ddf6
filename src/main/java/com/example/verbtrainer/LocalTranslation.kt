/*
 * Immutable result record; logpSum defaults to NaN when the caller omits it.
 */
package com.example.verbtrainer

data class LocalTranslation(
    val text: String,
    val seconds: Double,
    val tokensPerSec: Double,
    val promptTokens: Int,
    val finished: Boolean,
    val logpSum: Double = Double.NaN,
)
