/*
 * Maps a list index to the content type of the WordItem at that index.
 */
package com.example.verbtrainer

private class DictRowContentTypeAt(
    private val contentType: (WordItem) -> Any?,
    private val items: List<WordItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
