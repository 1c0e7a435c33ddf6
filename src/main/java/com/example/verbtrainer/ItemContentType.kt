package com.example.verbtrainer

/**
 * Adapts a per-item content-type function to an index lookup; [index] must be within [items].
 */
private class ItemContentType(
    private val contentType: ((KeigoRule) -> Any?),
    private val items: List<KeigoRule>,
) : Function1<Int, Any?> {
    /**
     * Content type of the item at [index], computed by [contentType].
     *
     * @param index item index.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
