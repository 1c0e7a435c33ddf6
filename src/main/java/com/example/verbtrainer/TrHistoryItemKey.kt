/*
 * Maps a list index to the key of its history item.
 */
package com.example.verbtrainer

class TrHistoryItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any = key(items[i])
}
