/*
 * Gives every index a null content type, after reading items[id] so that bad indexes throw.
 */
package com.example.verbtrainer

private class ItemsIndexedContentType(private val items: List<Abbreviations.Item>) :
  Function1<Int, Any?> {
  override fun invoke(id: Int): Any? { items[id]; return null }
}
