/*
 * Detects taps inside the pointer input scope and calls onTap once per completed tap. Each tap
 * writes to a peek state owned by whoever builds the handler, and Compose readers of that state
 * recompose.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap-Handler: jeder Tap setzt den Keep-Awake-Timer zurück und
 * schliesst den Backdrop-Peek wieder.
 */
class BackdropPeekDismissHandler(
    private val backdropPeek: androidx.compose.runtime.MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onTap(it) })
    }

    private fun onTap(it: Offset) {
        KeepAwake.resetTimer()
        // Always writes false, so further taps while the peek is closed change nothing.
        backdropPeek.value = false
    }
}
