/*
 * Supplies the lazy list's content type for each section item index.
 */
package com.example.verbtrainer

internal class SectionItemContentType(private val items: List<Pair<Int, GrammarSection>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
