/*
 * Suspends while it animates listState to the index fixed at construction, so it must be called
 * from a coroutine.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState

class KeigoPaneScrollToItem(
    private val listState: LazyListState,
    private val index: Int,
) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(index)
    }
}
