/*
 * Maps a list index to the content type of the member at that index.
 */
package com.example.verbtrainer

class IjiPaneItemContentType(
    private val contentType: (IjiMember) -> Any?,
    private val items: List<IjiMember>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
