/*
 * An index-only key lambda that reads items[i] and returns null.
 */
package com.example.verbtrainer

internal class PhrasebookItemNoKey(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
