/*
 * Closes the view model's readerHw whenever the pager's current page index isn't 3.
 */
package com.example.verbtrainer

import androidx.compose.foundation.pager.PagerState

internal suspend fun closeReaderIfNotReaderPage(pagerState: PagerState, vm: QuizViewModel) {
    if (pagerState.currentPage != 3) vm.readerHw.close()
}
