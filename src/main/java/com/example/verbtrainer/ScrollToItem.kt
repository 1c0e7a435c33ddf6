/*
 * Suspending action that animates listState until the item at index is at the top of the viewport,
 * with no offset.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

private class ScrollToItem(private val listState: LazyListState, private val index: Int) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) { listState.animateScrollToItem(index, 0) }
}
