/*
 * Returns null for every shown subtopic, ignoring its contents.
 */
package com.example.verbtrainer

object PhrasebookNullKey : (ShownSub) -> Any? {
    override fun invoke(item: ShownSub): Any? = null
}
