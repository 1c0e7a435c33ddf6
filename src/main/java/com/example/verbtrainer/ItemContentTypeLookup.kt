package com.example.verbtrainer

/** Maps a lazy list index to the content type of the favorite at that position. */
class ItemContentTypeLookup(
        private val contentType: (FavoriteEntity) -> Any?,
        private val items: List<FavoriteEntity>
      ) : (Int) -> Any? {
        /**
         * The index must lie within items, or items[p1] throws IndexOutOfBoundsException.
         */
        override fun invoke(p1: Int): Any? = contentType(items[p1])
}
