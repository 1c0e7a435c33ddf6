/*
 * Supplies a content type per row index: it reads the item, then returns null.
 */
package com.example.verbtrainer

class ItemContentTypeFunction(
    private val items: List<ChatMsg>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}
