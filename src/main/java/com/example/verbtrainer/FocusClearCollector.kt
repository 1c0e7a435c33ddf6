/*
 * Collects Boolean values and clears the given focus manager's focus on each false one.
 */
package com.example.verbtrainer

import androidx.compose.ui.focus.FocusManager

import kotlinx.coroutines.flow.FlowCollector

class FocusClearCollector(
    private val mainFocusManager: FocusManager
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True values are ignored.
        if (!value) {
            mainFocusManager.clearFocus()
        }
    }
}
