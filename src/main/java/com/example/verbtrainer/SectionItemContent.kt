/*
 * Builds the grammar section card for one list index, taking its open state from
 * openSectionViewModel and its studied state from viewModel.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SectionItemContent(
    private val items: List<Pair<Int, GrammarSection>>,
    private val searching: Boolean,
    private val viewModel: QuizViewModel,
    private val openSectionViewModel: QuizViewModel,
    private val selected: MutableState<Pair<GrammarSection, Int>?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (intValue, section) = items[index]
        // While searching, every section shows as open whatever grammarOpenSection holds.
        val isOpen = searching || openSectionViewModel.grammarOpenSection == intValue
        // Studied state is keyed by section.id, not by intValue.
        val isDone = viewModel.grammarStudied.contains(section.id)
        // Clicking the open section closes it; clicking another one opens it, which closes
        // whichever was open.
        val onHeaderClick: () -> Unit = {
            openSectionViewModel.grammarOpenSection =
                if (openSectionViewModel.grammarOpenSection != intValue) intValue else null
        }
        // Remembered per section; selecting example i stores (section, i) in the shared selected
        // state.
        val onSelect: (Int) -> Unit = remember(section) { { i: Int -> selected.value = section to i } }
        GrammarSectionCard(section, isOpen, searching, isDone, onHeaderClick, onSelect)
    }
}
