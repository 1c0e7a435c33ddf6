/*
 * Suspends until the pager has animated its scroll back to page index 0.
 */
package com.example.verbtrainer

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
