/*
 * Turns an index into a list key by passing both the index and items[id] to key.
 */
package com.example.verbtrainer

private class ItemsIndexedKey(
  private val key: (Int, Abbreviations.Item) -> Any,
  private val items: List<Abbreviations.Item>,
) : Function1<Int, Any> {
  override fun invoke(id: Int): Any = key(id, items[id])
}
