package com.example.verbtrainer

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-Handler, der die Pointer-Events in einem
 * awaitPointerEventScope über AwaitPointerEventsBlock verarbeitet.
 */
private object AwaitPointerEventsHandler : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A new AwaitPointerEventsBlock is created each time this handler is invoked.
        awaitPointerEventScope(AwaitPointerEventsBlock())
    }
}
