/*
 * Pointer input handler that runs tap detection and clears the focus manager's focus on every tap
 * inside the element it is attached to.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapClearFocusHandler(private val focusManager: FocusManager) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures { focusManager.clearFocus() }
}
