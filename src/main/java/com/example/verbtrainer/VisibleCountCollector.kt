package com.example.verbtrainer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class VisibleCountCollector(
    private val vm: QuizViewModel,
    private val browseList: List<WordItem>,
    private val nounPosFilterActive: Boolean,
    private val levelBrowseActive: Boolean,
    private val visibleCount: MutableState<Int>,
) : FlowCollector<Int> {
    /**
     * Paging runs only with a blank search query. Example: visibleCount 200, size 250, value 120
     * gives 250.
     */
    override suspend fun emit(value: Int) {
        if (vm.searchQuery.isBlank()) {
            if (value >= visibleCount.value - 100 && visibleCount.value < browseList.size) visibleCount.value = minOf(visibleCount.value + 100, browseList.size)
            // Near the end of the loaded list, the filtered browse modes ask for more entries.
            if ((nounPosFilterActive || levelBrowseActive) && value >= browseList.size - 100) vm.loadMoreNounBrowse()
        }
    }
}
