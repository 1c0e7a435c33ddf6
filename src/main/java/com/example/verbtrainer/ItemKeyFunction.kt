/*
 * Gives each lazy row its key by passing the index and that row's message to key.
 */
package com.example.verbtrainer

class ItemKeyFunction(
    private val key: (Int, ChatMsg) -> String,
    private val items: List<ChatMsg>
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
