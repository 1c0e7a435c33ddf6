/*
 * Suspending action that jumps listState to the first item at offset zero, without animation.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

private class ScrollToTop(private val listState: LazyListState) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) { listState.scrollToItem(0, 0) }
}
