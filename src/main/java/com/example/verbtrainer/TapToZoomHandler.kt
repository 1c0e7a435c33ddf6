/*
 * Builds the tap handler for a zoomable box, where a double tap either resets the zoom or zooms in
 * and a single tap goes to an optional callback. The handler keeps no state of its own. Scale,
 * offsets, the running zoom job, box size and the zooming flag are caller-owned MutableState
 * holders passed straight to resetZoom and zoomAt.
 */
package com.example.verbtrainer

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal fun tapToZoomHandler(
    onSingleTap: (() -> Unit)?,
    zoomToaster: (String) -> Unit,
    zoomInMsg: String,
    scale: MutableState<Float>,
    scrollState: ScrollState,
    flingScope: CoroutineScope,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    zoomJob: MutableState<Job?>,
    boxSize: MutableState<IntSize>,
    zooming: MutableState<Boolean>
): PointerInputEventHandler = PointerInputEventHandler {
    // With onDoubleTap set, detectTapGestures delivers a single tap only after the double-tap
    // timeout passes.
    detectTapGestures(
        // Double tap toggles between the reset state and a 1.5x zoom at the tap point.
        onDoubleTap = { pos ->
            if (readScale(scale) > 1f) {
                // Any scale above 1 counts as zoomed, so a slightly zoomed view resets instead of
                // zooming further.
                resetZoom(scrollState, flingScope, scale, offsetX, offsetY, zoomJob, boxSize, zooming)
            } else {
                // The tap position is local to the box and becomes the zoom focus, so a tap at
                // (200, 300) zooms 1.5x around that point.
                zoomAt(
                    scrollState = scrollState,
                    flingScope = flingScope,
                    zooming = zooming,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    zoomJob = zoomJob,
                    scale = scale,
                    size = boxSize,
                    focusX = pos.x,
                    focusY = pos.y,
                    targetScale = 1.5f
                )
                // Only zooming in shows the message; resetting shows nothing.
                zoomToaster(zoomInMsg)
            }
        },
        onTap = onSingleTap?.let { cb -> { _: Offset -> cb() } }
    )
}
