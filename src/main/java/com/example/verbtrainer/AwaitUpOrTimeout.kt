/*
 * Waits for the pointer from down to be released, consuming its events while it stays pressed.
 * Release sets wasUp; if the pointer drops out of an event, the function returns without setting
 * it.
 */
package com.example.verbtrainer

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

/**
 * [down] と同じポインターが離れるまでイベントを待ち続ける。
 *
 * 押されている間は変化を consume してループし、離れたら [wasUp] を立てて戻る。
 * 対象ポインターがイベントから消えた場合は [wasUp] を立てずに戻る。
 * 他の指のイベントは対象にしない。
 */
internal suspend fun AwaitPointerEventScope.awaitUpOrTimeout(
    down: PointerInputChange,
    wasUp: Ref.BooleanRef
) {
    while (true) {
        val event = awaitPointerEvent()
        // An event that no longer carries this pointer ends the wait silently, leaving wasUp
        // false.
        val ch = event.changes.firstOrNull { it.id == down.id } ?: return
        if (!ch.pressed) {
            wasUp.element = true
            return
        }
        ch.consume()
    }
}
