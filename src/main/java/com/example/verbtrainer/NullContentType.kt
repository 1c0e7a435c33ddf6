package com.example.verbtrainer

/**
 * A single shared function that returns null as every item's content type.
 */
private object NullContentType : Function1<Any?, Any?> {
    /**
     * Default content type: every item gets none.
     *
     * @param item the list item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
