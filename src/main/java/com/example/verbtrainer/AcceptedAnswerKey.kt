/*
 * Value-equality key combining word, reading and type for accepted-answer lookup.
 */
package com.example.verbtrainer

data class AcceptedAnswerKey(
    val word: String,
    val reading: String,
    val type: String
)
