/*
 * Flow collector for interaction events that reacts only to the start of a drag: it sets
 * pinListTop to false and clears focus through the focus manager.
 */
package com.example.verbtrainer

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.flow.FlowCollector

private class DragStartCollector(
    private val focusManager: FocusManager,
    private val pinListTop: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Drag stop, drag cancel and all other interactions are ignored.
        if (value is DragInteraction.Start) { pinListTop.value = false; focusManager.clearFocus() }
    }
}
