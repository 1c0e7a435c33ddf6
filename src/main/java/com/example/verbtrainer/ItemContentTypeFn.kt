/*
 * Turns an item-based content-type lambda into an index-based one over items.
 */
package com.example.verbtrainer

internal class ItemContentTypeFn(private val contentType: (Any?) -> Any, private val items: List<*>) : (Int) -> Any { override fun invoke(i: Int) = contentType(items[i]) }
