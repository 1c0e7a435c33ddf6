/*
 * Builds a list item's key from its index and the item at that index.
 */
package com.example.verbtrainer

private class LiveItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
