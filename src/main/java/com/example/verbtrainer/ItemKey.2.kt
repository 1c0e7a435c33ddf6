package com.example.verbtrainer

/**
 * Turns an index-based key lookup into a call of [key] on that item.
 */
private class ItemKey(
    private val key: ((itemContent: KeigoRule) -> Any),
    private val items: List<KeigoRule>,
) : Function1<Int, Any?> {
    /**
     * Key of the item at [index], computed by [key].
     *
     * @param index item index.
     */
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when [index] is outside [items].
        return key.invoke(items[index])
    }
}
