/*
 * Adapts a key function of index and item into an index-only lambda.
 */
package com.example.verbtrainer

internal class PhrasebookItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
