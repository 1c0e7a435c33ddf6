/*
 * Index-to-key lambda: applies key to items[index]; out-of-range indexes throw.
 */
package com.example.verbtrainer

class ItemKeyByIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
