/*
 * Adapts a content-type function on items into an index-based lambda.
 */
package com.example.verbtrainer

internal class PhrasebookItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
