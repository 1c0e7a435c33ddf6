/*
 * Maps a lazy list index to the caller's key for the member at that index. The index must be
 * within items.
 */
package com.example.verbtrainer

internal class IjiPaneItemKey(
    private val key: (IjiMember) -> Any,
    private val items: List<IjiMember>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? =
        key(items[i])
}
