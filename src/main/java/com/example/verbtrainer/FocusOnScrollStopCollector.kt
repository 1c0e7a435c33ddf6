/*
 * Clears focus each time the collected Boolean flow emits true and ignores false values.
 */
package com.example.verbtrainer

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.flow.FlowCollector

internal class FocusOnScrollStopCollector(private val focusManager: FocusManager) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) focusManager.clearFocus()
    }
}
