/*
 * Maps an index to the key computed from that index and items[index].
 */
package com.example.verbtrainer

class ItemKey(val key: (Int, Any?) -> Any, val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val element = items[index]
        val result = key.invoke(index, element)
        return result
    }
}
