/*
 * Suspending action that animates listState to the item index fixed at construction.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class PitchScrollToItem(
    private val listState: LazyListState,
    private val index: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the scroll animation ends.
        listState.animateScrollToItem(index)
    }
}
