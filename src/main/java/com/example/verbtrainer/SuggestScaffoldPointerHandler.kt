package com.example.verbtrainer

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pings [KeepAwake] on every pointer press. Events are observed in the
 * [PointerEventPass.Initial] pass and never consumed, so children still
 * receive them normally.
 */
internal object SuggestScaffoldPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // This loop ends only when the pointer input coroutine is cancelled.
            while (true) {
                // The Initial pass runs parent-first, so the press is seen before children can
                // consume it.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type == PointerEventType.Press) KeepAwake.ping()
            }
        }
    }
}
