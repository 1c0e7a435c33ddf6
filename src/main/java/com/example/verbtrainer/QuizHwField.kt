package com.example.verbtrainer

/**
 * Accessor pair for a quiz input field's text.
 */
class QuizHwField(
    val get: () -> String,
    val set: (String) -> Unit,
)
