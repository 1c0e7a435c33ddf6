package com.example.verbtrainer

// Default content type for dialog items: none.
object DialogPaneNoKey : (Any?) -> Any? {
    /**
     * Ignores the item; every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
