/*
 * Maps a lazy-list index to the key of the shown subtopic at that index.
 */
package com.example.verbtrainer

class PhrasebookItemKey(
    private val key: (ShownSub) -> Any,
    private val items: List<ShownSub>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
