/*
 * Animates the list to the section the view model marks open.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal suspend fun scrollToOpenedSection(
    sections: List<Pair<Int, GrammarSection>>,
    listState: LazyListState,
    viewModel: QuizViewModel
) {
    val sectionId = viewModel.grammarOpenSection ?: return
    val index = sections.indexOfFirst { it.first == sectionId }
    // With no open section, or an id not found in sections, nothing scrolls; e.g. id 7 at position
    // 2 scrolls to item 2.
    if (index < 0) return
    // короткая пауза перед прокруткой
    delay(16)
    listState.animateScrollToItem(index)
}
