/*
 * Handles one touch gesture on the zoom viewer, from the first down until every pointer is lifted.
 * Each pan delta moves the offset pair, is clamped, and adds its positions to a velocity tracker,
 * whose velocity starts a fling at release. Scale is read on every event, so pans act only while
 * zoomed above 1x; at 1x the events pass through unconsumed.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope

// Pans the zoomed content while pointers are down and flings it on release.
internal suspend fun AwaitPointerEventScope.zoomPanFling(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    boxSize: MutableState<IntSize>,
    scrollState: ScrollState,
    flingScope: CoroutineScope,
    decay: DecayAnimationSpec<Float>
) {
    // Setting requireUnconsumed to false lets the gesture start even if another handler already
    // consumed the down.
    awaitFirstDown(requireUnconsumed = false)
    val vt = VelocityTracker()
    do {
        val event = awaitPointerEvent()
        // At scale 1 nothing is consumed, so other handlers still get the drag.
        if (readScale(scale) > 1f) {
            val pan = event.calculatePan()
            if (pan != Offset.Zero) {
                writeOffsetX(offsetX, readOffsetX(offsetX) + pan.x)
                writeOffsetY(offsetY, readOffsetY(offsetY) + pan.y)
                // Clamping right after each move keeps the stored offsets within clampOffset's
                // limits between events.
                clampOffset(offsetX, boxSize, scale, offsetY, scrollState)
                event.changes.forEach {
                    vt.addPosition(it.uptimeMillis, it.position)
                    // Only moves that actually panned are consumed, which keeps those drags from
                    // other handlers.
                    it.consume()
                }
            }
        }
    } while (event.changes.any { it.pressed })

    // Scale is checked again because it may have dropped to 1 during the gesture, in which case no
    // fling starts.
    if (readScale(scale) > 1f) {
        val velocity = vt.calculateVelocity()
        fling(flingScope, decay, offsetX, boxSize, scale, offsetY, scrollState, velocity.x, velocity.y)
    }
}
