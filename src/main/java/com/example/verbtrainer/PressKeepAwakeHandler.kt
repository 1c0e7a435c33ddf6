package com.example.verbtrainer

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput

/** Pings [KeepAwake] on every press inside this element; the press still reaches its children. */
fun Modifier.keepAwakeOnTouch(): Modifier = pointerInput(Unit, PressKeepAwakeHandler)

// Pings KeepAwake on every press, observed in the Initial pass so children can't hide it.
internal val PressKeepAwakeHandler: PointerInputEventHandler = AwaitPointerEventsHandler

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

/** The block of [AwaitPointerEventsHandler]: every press pings [KeepAwake]. */
private fun AwaitPointerEventsBlock(): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Only Press pings; moves and releases are ignored, and the event is never consumed,
        // so children still receive it.
        if (event.type == PointerEventType.Press) {
            KeepAwake.ping()
        }
    }
}
