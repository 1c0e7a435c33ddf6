package com.example.verbtrainer

/** Maps a lazy list index to the key of the favorite at that position. */
class ItemKeyLookup(
        private val key: (FavoriteEntity) -> Any?,
        private val items: List<FavoriteEntity>
      ) : (Int) -> Any? {
        /**
         * The index must lie within items, or items[p1] throws IndexOutOfBoundsException.
         */
        override fun invoke(p1: Int): Any? = key(items[p1])
}
