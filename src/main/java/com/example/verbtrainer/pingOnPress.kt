/*
 * Loops forever over pointer events and calls KeepAwake.ping on each press.
 */
package com.example.verbtrainer

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

private suspend fun AwaitPointerEventScope.pingOnPress() {
    while (true) {
        // The Initial pass sees events before child elements, so presses they consume still count.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.type == PointerEventType.Press) KeepAwake.ping()
    }
}
