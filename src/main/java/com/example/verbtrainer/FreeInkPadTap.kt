package com.example.verbtrainer

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Time and position of the last tap, kept between gestures for double-tap detection. */
internal class TapMemory(
    var lastTapAt: Long,
    var lastTapPos: Offset,
)

/**
 * One contact on the free ink pad: draws a stroke into [state]. With [onDoubleTap] set,
 * a short tap (drift under [slop] px) following another within 300 ms and [near] px fires it.
 */
internal suspend fun AwaitPointerEventScope.freeInkPadTap(
    state: InkPadState,
    onDoubleTap: (() -> Unit)?,
    slop: Float,
    near: Float,
    taps: TapMemory,
) {
    val down = awaitFirstDown()
    /**
     * Consumed so enclosing gesture handlers don't also act on this contact.
     */
    down.consume()
    val downAt = System.currentTimeMillis()
    state.begin(down.position)
    var maxDrift = 0f
    while (true) {
        // A vanished pointer ends the stroke like a lift; end() still runs.
        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) {
            change.consume()
            break
        }
        change.consume()
        maxDrift = maxOf(maxDrift, (change.position - down.position).getDistance())
        state.extend(change.position)
    }
    state.end()
    if (onDoubleTap != null) {
        val now = System.currentTimeMillis()
        val isTap = now - downAt < 250L && maxDrift < slop
        val isNear = (down.position - taps.lastTapPos).getDistance() < near
        if (isTap && now - taps.lastTapAt < 300L && isNear) {
            // Cleared so a third quick tap starts a new pair instead of firing again.
            taps.lastTapAt = 0L
            onDoubleTap()
        } else {
            // A drawn stroke clears the time, so it can never count as the first tap.
            taps.lastTapAt = if (isTap) now else 0L
            taps.lastTapPos = down.position
        }
    }
}
