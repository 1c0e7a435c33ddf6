package com.example.verbtrainer

/** Builds the explanation text for a wrong lex answer; the given answer is
 *  trimmed first. */
internal class ExplainLexMistakeMessage(
    private val model: QuizViewModel,
    private val question: LexQuestion,
    private val given: String,
    private val direction: LexDirection,
    private val ru: Boolean,
) {
    suspend operator fun invoke(): String? {
        // Surrounding whitespace is dropped before lookup, so " cat " is explained as "cat".
        val ans = given.trim()
        return model.lexMistakeText(question, ans, direction, ru)
    }
}
