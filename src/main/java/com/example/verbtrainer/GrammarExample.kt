/*
 * Plain value holding a grammar example as three strings: jp, en and ru.
 */
package com.example.verbtrainer

data class GrammarExample(
    val jp: String,
    val en: String,
    val ru: String
)
