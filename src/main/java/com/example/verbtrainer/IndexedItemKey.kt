package com.example.verbtrainer

/**
 * Passes both the index and the item, so keys may depend on position.
 */
private class IndexedItemKey(
    private val key: (Int, KeigoRule) -> Any,
    private val items: List<KeigoRule>,
) : Function1<Int, Any?> {
    /**
     * Key of the item at [index], computed by [key] from the index and the item.
     *
     * @param index item index.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
