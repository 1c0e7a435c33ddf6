/*
 * Maps a list index to its item's content type using the given function.
 */
package com.example.verbtrainer

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
