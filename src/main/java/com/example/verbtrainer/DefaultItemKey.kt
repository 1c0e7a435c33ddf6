package com.example.verbtrainer

// Default content type for lazy list items: none.
internal object DefaultItemKey : (FavoriteEntity) -> Any? {
    /**
     * Yields null for every favorite, so all items get the same value.
     */
    override fun invoke(p1: FavoriteEntity): Any? = null
}
