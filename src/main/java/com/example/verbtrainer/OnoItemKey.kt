/*
 * Builds a list key from an index and its entry.
 */
package com.example.verbtrainer

private class OnoItemKey(
  private val key: (Int, Any?) -> Any,
  private val items: List<OnoEntry>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(index, items[index])
}
