package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

/** Прокрутка ленивого списка к началу. */
suspend fun scrollListToTop(listState: LazyListState) {
    // Jumps to index 0 without animation; it suspends, so it must be called from a coroutine.
    listState.scrollToItem(0)
}
