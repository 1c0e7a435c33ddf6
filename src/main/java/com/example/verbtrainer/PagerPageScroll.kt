package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

private class PagerPageScroll(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uses the default animation and suspends until the scroll ends.
        pagerState.animateScrollToPage(page)
    }
}
