/*
 * Maps a list index to the key of the DictEntry at that index.
 */
package com.example.verbtrainer

private class FoldKeyAt(
    private val key: (DictEntry) -> Any,
    private val items: List<DictEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
