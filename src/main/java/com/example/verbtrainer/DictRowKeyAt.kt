/*
 * Maps a list index to the key of the WordItem at that index.
 */
package com.example.verbtrainer

private class DictRowKeyAt(
    private val key: (WordItem) -> Any,
    private val items: List<WordItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
