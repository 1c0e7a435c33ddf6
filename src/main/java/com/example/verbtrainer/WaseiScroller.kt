/*
 * Animates the list to the item at exactly the given index, with no offset.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

internal class WaseiScroller(private val listState: LazyListState, private val index: Int) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(index)
    }
}
