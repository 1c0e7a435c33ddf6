/*
 * Plain value record: string key and type, two integers, grammar flag.
 */
package com.example.verbtrainer

data class ProblemItem(
    val key: String,
    val type: String,
    val correct: Int,
    val shown: Int,
    val isGrammar: Boolean
)
