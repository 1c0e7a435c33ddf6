package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/** Keeps the tab pager from swiping while a finger is down on this element. */
fun Modifier.blockTabSwipe(vm: QuizViewModel): Modifier = composed {
    DisposableEffect(vm) { PagerSwipeReset(vm) }
    pointerInput(vm) { awaitPointerEventScope { trackPagerSwipeBlock(vm) } }
}

private suspend fun AwaitPointerEventScope.trackPagerSwipeBlock(vm: QuizViewModel) {
    while (true) {
        // The Initial pass sees the press before child handlers consume it, so the block is set
        // first; the loop ends only on cancellation.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        when (event.type) {
            PointerEventType.Press -> vm.pagerSwipeBlocked = true
            // Отпускаем блокировку только когда все указатели отпущены (исключаем multi-touch release).
            PointerEventType.Release -> if (event.changes.none { it.pressed }) vm.pagerSwipeBlocked = false
            else -> {}
        }
    }
}
