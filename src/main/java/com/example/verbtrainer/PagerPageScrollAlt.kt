package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

private class PagerPageScrollAlt(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Another scroll started on pagerState cancels this one.
        pagerState.animateScrollToPage(page)
    }
}
