/*
 * Turns a list index into the key computed for the item there.
 */
package com.example.verbtrainer

private class LexKeyAt(
    private val key: (QuizViewModel.LexLearningItem) -> Any,
    private val items: List<QuizViewModel.LexLearningItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
