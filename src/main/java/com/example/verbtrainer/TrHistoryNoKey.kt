package com.example.verbtrainer

// Default content type for history items: none.
object TrHistoryNoKey : (Any?) -> Any? {
    /**
     * Ignores the item; every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
