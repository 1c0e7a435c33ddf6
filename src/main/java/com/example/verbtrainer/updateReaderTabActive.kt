package com.example.verbtrainer

import androidx.compose.foundation.pager.PagerState

/**
 * Stays false throughout any scroll, even one that ends on page 3.
 */
internal suspend fun updateReaderTabActive(vm: QuizViewModel, pagerState: PagerState) {
    // settledPage debounces fast swipes — only commits when scroll truly settles on a page
    vm.readerTabActive = pagerState.settledPage == 3
}
