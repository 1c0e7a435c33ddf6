/*
 * Holds one logged quiz answer with its prompt, answer and outcome.
 */
package com.example.verbtrainer

data class TestLogEntry(val section: Int, val key: String, val prompt: String, val answer: String, val outcome: QuizOutcome, val at: Long = 0, val refId: Long = 0, val given: String = "")
