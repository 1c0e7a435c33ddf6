/*
 * Suspends the calling coroutine while the list animates to the item at index.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

// region Helpers
private suspend fun scrollYojiToItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
// endregion
