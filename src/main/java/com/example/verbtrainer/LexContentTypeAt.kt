/*
 * Turns a list index into a content type by applying contentType to the item at that index.
 */
package com.example.verbtrainer

private class LexContentTypeAt(
    private val contentType: (QuizViewModel.LexLearningItem) -> Any?,
    private val items: List<QuizViewModel.LexLearningItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
