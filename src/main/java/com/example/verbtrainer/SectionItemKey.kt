/*
 * Supplies each item's lazy-list key by passing the index and item to key.
 */
package com.example.verbtrainer

internal class SectionItemKey(private val key: (Int, Pair<Int, GrammarSection>) -> Any, private val items: List<Pair<Int, GrammarSection>>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
