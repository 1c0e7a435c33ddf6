/*
 * Builds each list key from the index and the item at that index.
 */
package com.example.verbtrainer

internal class WaseiItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
