package com.example.verbtrainer

private class IndexedItemContentType(
    private val items: List<KeigoRule>,
) : Function1<Int, Any?> {
    /**
     * Content type of the item at [index]; the item is read, but no type is given.
     *
     * @param index item index.
     */
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, before null is returned.
        items[index]
        return null
    }
}
