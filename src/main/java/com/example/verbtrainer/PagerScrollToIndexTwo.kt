package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

private class PagerScrollToIndexTwo(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index is zero-based, so this scrolls to the third page.
        pagerState.animateScrollToPage(2)
    }
}
