/*
 * Turns an item-based key lambda into an index-based one over items.
 */
package com.example.verbtrainer

internal class ItemKeyFn(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any { override fun invoke(i: Int) = key(items[i]) }
