/*
 * Animates the list to the item two places past the given index; index 5 targets item 7.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

internal class SignsScroller(private val listState: LazyListState, private val index: Int) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(index + 2)
    }
}
