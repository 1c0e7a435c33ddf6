package com.example.verbtrainer

/**
 * Per-word data for an interlinear gloss row: the Japanese chunk, its English
 * meaning, and whether it's a function word (particle / auxiliary).
 */
data class GlossWord(
    val jp: String,
    val gloss: String,
    val particle: Boolean = false
)
