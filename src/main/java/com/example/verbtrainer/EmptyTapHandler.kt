package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap-Handler ohne Effekt — blockiert nur Touch-Events an dieser Stelle.
 */
private object EmptyTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A non-null onTap makes the detector consume taps here.
        detectTapGestures(onTap = { })
    }
}
