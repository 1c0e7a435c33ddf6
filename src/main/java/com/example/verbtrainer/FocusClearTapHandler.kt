/*
 * Clears focus on every tap in any area that uses this handler as its pointer input.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FocusClearTapHandler(private val focusManager: FocusManager) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening while the coroutine runs, so each tap clears focus.
        detectTapGestures(
            onTap = { focusManager.clearFocus() }
        )
    }
}
