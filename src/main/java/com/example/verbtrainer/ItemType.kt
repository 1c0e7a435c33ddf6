package com.example.verbtrainer

class ItemType(val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup throws for an index outside the list, even though its value is discarded.
        items[index]
        // No content type is used.
        return null
    }
}
