package com.example.verbtrainer

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * One stroke on the writing pad, mapped to grid coordinates and checked with
 * [tolDev]/[tolEnd] when the pointer lifts.
 */
internal suspend fun AwaitPointerEventScope.kanjiWritingPadTouch(
    state: WritingState,
    tolDev: Float,
    tolEnd: Float,
) {
    val down = awaitFirstDown()
    // Returns without consuming the down, leaving it to other handlers, while there is no mapping
    // or every stroke is done.
    val p = state.map ?: return
    if (state.idx >= state.total) return
    down.consume()
    state.begin(p.toGrid(down.position))
    while (true) {
        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) {
            change.consume()
            break
        }
        change.consume()
        state.extend(p.toGrid(change.position))
    }
    // Also reached when the pointer vanishes, so a cut-off stroke is still checked.
    state.finishStroke(tolDev, tolEnd)
}
