package com.example.verbtrainer

// Voice and handwriting input hooks handed in by the parent.
private class TrInputTools(
    val hw: HandwritingInputState,
    val toggleHw: (QuizHwField) -> Unit,
    val voice: (lang: String, onFinal: (String) -> Unit) -> Unit,
    val isHwFor: (Any) -> Boolean
)
