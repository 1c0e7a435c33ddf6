/*
 * Looks up the example at an index and passes both to key.
 */
package com.example.verbtrainer

class OnoSetArticleItemKey(
    private val key: (Int, OnoSetExample) -> Any,
    private val items: List<OnoSetExample>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
