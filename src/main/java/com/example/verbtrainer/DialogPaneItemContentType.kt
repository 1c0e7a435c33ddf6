/*
 * Maps a list index to the content type of its dialog item.
 */
package com.example.verbtrainer

class DialogPaneItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
