/*
 * Enumerates the three word categories the code distinguishes: verbs, adjectives, nouns.
 */
package com.example.verbtrainer

enum class WordType {
    VERBS,
    ADJECTIVES,
    NOUNS
}
