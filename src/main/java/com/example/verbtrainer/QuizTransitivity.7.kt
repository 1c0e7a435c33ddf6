package com.example.verbtrainer

// Skip action used by TransitivityQuizContent: asks the view model to skip
// the current transitivity question.
internal fun skipTrQuestionAction(model: QuizViewModel): () -> Unit = {
    model.skipTrQuestion()
}
