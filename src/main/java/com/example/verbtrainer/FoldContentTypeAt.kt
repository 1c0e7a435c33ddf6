/*
 * Maps a list index to the content type of the DictEntry at that index.
 */
package com.example.verbtrainer

private class FoldContentTypeAt(
    private val contentType: (DictEntry) -> Any?,
    private val items: List<DictEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
