package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

private class AnimatedPagerScroll(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uses a fixed 280 ms tween with FastOutSlowInEasing instead of the pager's default
        // animation.
        pagerState.animateScrollToPage(
            page,
            animationSpec = androidx.compose.animation.core.tween(
                durationMillis = 280,
                easing = androidx.compose.animation.core.FastOutSlowInEasing
            )
        )
    }
}
