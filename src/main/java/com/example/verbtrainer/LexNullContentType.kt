/*
 * Gives every learning item a null content type, whatever item is passed.
 */
package com.example.verbtrainer

private object LexNullContentType : Function1<QuizViewModel.LexLearningItem, Nothing?> {
    override fun invoke(item: QuizViewModel.LexLearningItem): Nothing? = null
}
