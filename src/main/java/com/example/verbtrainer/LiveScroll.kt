/*
 * Animates the list so the item at index becomes the first visible item.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToLiveItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
