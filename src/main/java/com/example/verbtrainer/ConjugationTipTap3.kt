/*
 * Pointer-input handler that reports every tap on its element by passing the stored full tip text
 * to tipFull.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Нажатие передаёт полный текст подсказки в [tipFull]. */
private class ConjugationTipTap3(
    private val tipFull: (String) -> Unit,
    private val full: String
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Keeps handling taps until the pointer input is cancelled.
        detectTapGestures(
            onTap = { tipFull(full) }
        )
    }
}
