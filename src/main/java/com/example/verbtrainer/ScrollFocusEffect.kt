package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusManager

/**
 * Clears focus as each list scroll starts: snapshotFlow emits true at the start, and the collector
 * acts only on true.
 */
internal suspend fun observeScrollForFocus(listState: LazyListState, focusManager: FocusManager) {
    snapshotFlow { listState.isScrollInProgress }
        .collect(FocusOnScrollStopCollector(focusManager))
}
