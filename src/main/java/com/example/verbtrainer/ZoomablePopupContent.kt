/*
 * Gives a scrollable popup body double-tap zoom and zoomed panning, with scale and offsets held in
 * state holders that the composable creates and passes to top-level helpers. Those helpers animate
 * or clamp the values in the composable's coroutine scope, and graphicsLayer draws the column from
 * them. zoomJob keeps the running zoom or reset animation, so each new one cancels the last before
 * writing. clampOffset runs after each offset change in zoomAt and fling, so the scaled content
 * keeps covering the box.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Scrollable popup body that zooms on double tap (1.5x at the tap point, double tap again resets)
 * and pans/flings while zoomed. [onZoomedChange] reports whether the content is zoomed; every new
 * [resetCount] value resets the zoom (callers bump it on Back while zoomed).
 */
@Composable
fun ZoomablePopupContent(
    resetCount: Int,
    onZoomedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // 1 is the unzoomed scale. Any value above 1 counts as zoomed.
    val scale = remember { mutableStateOf(1f) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    // The zoom or reset animation now running. resetZoom and zoomAt cancel it first, so two of
    // them never write scale at once.
    val zoomJob = remember { mutableStateOf<Job?>(null) }
    // Measured box size, zero until first layout. With a zero size clampOffset allows no offset at
    // all.
    val boxSize = remember { mutableStateOf(IntSize.Zero) }
    val zooming = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val flingScope = rememberCoroutineScope()
    val decay = rememberSplineBasedDecay<Float>()
    val toaster = LocalToaster.current
    val zoomInMsg = tr("Double tap to zoom out", "Двойной тап — уменьшить")

    // Keyed on resetCount, so each new value restarts the effect. The initial 0 is skipped, so the
    // first composition does not animate a reset.
    LaunchedEffect(resetCount) {
        if (resetCount != 0) resetZoom(scrollState, flingScope, scale, offsetX, offsetY, zoomJob, boxSize, zooming)
    }
    val zoomed = scale.value > 1f
    // Keyed on the boolean rather than scale, so onZoomedChange fires once per change and not on
    // every animation frame.
    LaunchedEffect(zoomed) { onZoomedChange(zoomed) }

    // Both pointerInput blocks are keyed on Unit and are never restarted. They read the state
    // holders, so they always see current values.
    Box(
        modifier
            .fillMaxWidth()
            .onSizeChanged { boxSize.value = it }
            .pointerInput(Unit, tapToZoomHandler(null, toaster, zoomInMsg, scale, scrollState, flingScope, offsetX, offsetY, zoomJob, boxSize, zooming))
            .pointerInput(Unit) {
                // awaitEachGesture runs zoomPanFling afresh for every gesture.
                awaitEachGesture { zoomPanFling(scale, offsetX, offsetY, boxSize, scrollState, flingScope, decay) }
            }
    ) {
        // Scrolling is disabled while zoomed, so vertical drags pan instead of scrolling.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState, enabled = !zoomed)
                .graphicsLayer {
                    // Read inside the graphicsLayer block, so a change redraws the layer without
                    // recomposing the column.
                    scaleX = scale.value
                    scaleY = scale.value
                    translationX = offsetX.value
                    translationY = offsetY.value
                }
                .padding(horizontal = 16.dp, vertical = 4.dp),
            content = content
        )
    }
}

internal fun readScale(scale: MutableState<Float>): Float = scale.value
internal fun readOffsetX(offsetX: MutableState<Float>): Float = offsetX.value
internal fun readOffsetY(offsetY: MutableState<Float>): Float = offsetY.value
internal fun writeOffsetX(offsetX: MutableState<Float>, value: Float) { offsetX.value = value }
internal fun writeOffsetY(offsetY: MutableState<Float>, value: Float) { offsetY.value = value }

/** Keeps the scaled content covering the box: the offset can move at most the overhang. */
internal fun clampOffset(
    offsetX: MutableState<Float>,
    boxSize: MutableState<IntSize>,
    scale: MutableState<Float>,
    offsetY: MutableState<Float>,
    scrollState: ScrollState,
) {
    val s = scale.value
    // The overhang on each side is half the extra width. A 400 px box at scale 1.5 gives maxX =
    // 400 × 0.5 / 2 = 100, so offsetX stays within −100..100.
    val maxX = boxSize.value.width * (s - 1f) / 2f
    // Vertically the overhang is measured on the visible window of the scrolled column.
    val maxY = boxSize.value.height * (s - 1f) / 2f
    // At scale 1 or less the bound is negative or zero and is coerced to 0, which forces the
    // offset back to 0.
    offsetX.value = offsetX.value.coerceIn(-maxX.coerceAtLeast(0f), maxX.coerceAtLeast(0f))
    offsetY.value = offsetY.value.coerceIn(-maxY.coerceAtLeast(0f), maxY.coerceAtLeast(0f))
}

/** Animates back to scale 1 with no offset. */
internal fun resetZoom(
    scrollState: ScrollState,
    flingScope: CoroutineScope,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    zoomJob: MutableState<Job?>,
    boxSize: MutableState<IntSize>,
    zooming: MutableState<Boolean>,
) {
    // Cancelled before the start values are read, so the old animation cannot change them
    // afterwards.
    zoomJob.value?.cancel()
    // The start values are captured once. From scale 1.5 and offset 80, t = 0.5 gives scale 1.25
    // and offset 40.
    val fromScale = scale.value
    val fromX = offsetX.value
    val fromY = offsetY.value
    zooming.value = true
    zoomJob.value = flingScope.launch {
        animate(0f, 1f) { t, _ ->
            scale.value = fromScale + (1f - fromScale) * t
            offsetX.value = fromX * (1f - t)
            offsetY.value = fromY * (1f - t)
        }
        // Reached only when the animation finishes without being cancelled.
        zooming.value = false
    }
}

/** Animates to [targetScale] keeping the point ([focusX], [focusY]) of the box in place. */
internal fun zoomAt(
    scrollState: ScrollState,
    flingScope: CoroutineScope,
    zooming: MutableState<Boolean>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    zoomJob: MutableState<Job?>,
    scale: MutableState<Float>,
    size: MutableState<IntSize>,
    focusX: Float,
    focusY: Float,
    targetScale: Float,
) {
    zoomJob.value?.cancel()
    val fromScale = scale.value
    // The centre is taken once, at the start of the animation.
    val cx = size.value.width / 2f
    val cy = size.value.height / 2f
    zooming.value = true
    zoomJob.value = flingScope.launch {
        animate(fromScale, targetScale) { s, _ ->
            scale.value = s
            // graphicsLayer scales about the centre; this offset keeps the focus point still.
            offsetX.value = (cx - focusX) * (s - 1f)
            offsetY.value = (cy - focusY) * (s - 1f)
            // For a focus inside the box |cx − focusX| ≤ cx, so the offset never exceeds cx × (s −
            // 1), the bound. The clamp only trims a focus outside the box.
            clampOffset(offsetX, size, scale, offsetY, scrollState)
        }
        zooming.value = false
    }
}

/** Continues a pan with the release velocity, decaying and staying within the bounds. */
internal fun fling(
    flingScope: CoroutineScope,
    decay: DecayAnimationSpec<Float>,
    offsetX: MutableState<Float>,
    boxSize: MutableState<IntSize>,
    scale: MutableState<Float>,
    offsetY: MutableState<Float>,
    scrollState: ScrollState,
    velocityX: Float,
    velocityY: Float,
) {
    // The two axes decay in separate coroutines at once. Each frame sets the raw decayed value and
    // then clamps both offsets.
    flingScope.launch {
        // Starts at the current offset with the release velocity, and the decay spec slows it to
        // rest.
        AnimationState(offsetX.value, velocityX).animateDecay(decay) {
            offsetX.value = value
            clampOffset(offsetX, boxSize, scale, offsetY, scrollState)
        }
    }
    flingScope.launch {
        AnimationState(offsetY.value, velocityY).animateDecay(decay) {
            offsetY.value = value
            clampOffset(offsetX, boxSize, scale, offsetY, scrollState)
        }
    }
}
