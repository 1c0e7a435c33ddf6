package com.example.verbtrainer

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

private suspend fun AwaitPointerEventScope.trackPagerSwipeBlock(vm: QuizViewModel) {
    while (true) {
        // The Initial pass sees the press before child handlers consume it, so the block is set
        // first; the loop ends only on cancellation.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        when (event.type) {
            PointerEventType.Press -> vm.setPagerSwipeBlocked(true)
            // Отпускаем блокировку только когда все указатели отпущены (исключаем multi-touch release).
            PointerEventType.Release -> if (event.changes.none { it.pressed }) vm.setPagerSwipeBlocked(false)
            else -> {}
        }
    }
}
