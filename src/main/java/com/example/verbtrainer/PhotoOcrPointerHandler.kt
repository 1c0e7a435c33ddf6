/*
 * Turns touches on an OCR photo into changes of shared selection, zoom and pan state. The first
 * touch of a gesture is hit-tested against word boxes mapped back to image coordinates, and the
 * result fixes whether the gesture adds or removes words. One-finger movement then marks words
 * along the path. Once a second finger lands, the gesture becomes pinch zoom and pan until all
 * fingers lift, and clampPan keeps the pan in bounds.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

// Жесты на фото с распознанным текстом: касание и протяжка одним пальцем
// отмечают или снимают слова, двумя пальцами — масштаб и сдвиг. Когда
// появляется второй палец, отметки этого жеста откатываются.
private class PhotoOcrPointerHandler(
    private val baseScale: Float,
    private val zoom: MutableState<Float>,
    private val selected: MutableState<Set<Int>>,
    private val textLeft: Float,
    private val textTop: Float,
    private val units: List<OcrUnit>,
    private val pan: MutableState<Offset>,
    private val box: MutableState<IntSize>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            // A non-positive base scale would break the conversion to image coordinates, so the
            // gesture is dropped and the down stays unconsumed.
            if (baseScale <= 0f) return@awaitEachGesture
            var panTouch = false
            var lastStrokeStart = down.position

            val scale = baseScale * zoom.value
            // Tolerances are in image pixels: with baseScale·zoom = 2 and 2 px per dp, tolX is 1
            // and tolY is 6, so boxes grow more vertically than horizontally.
            val tolX = 1.dp.toPx() / scale
            val tolY = 6.dp.toPx() / scale
            val strokeStep = 3.dp.toPx()
            // The snapshot is taken before the first hit is marked, so switching to two fingers
            // can undo everything this gesture changed.
            val initialSelection = selected.value
            val hits = hitsAt(down.position, tolX, tolY)
            // Первое касание решает, отмечает жест слова или снимает отметку.
            val selectMode = hits.isEmpty() || hits.any { it !in selected.value }
            markSelection(selectMode, hits)

            down.consume()
            do {
                val currentEvent = awaitPointerEvent()
                val active = currentEvent.changes.filter { it.pressed }
                if (active.isEmpty()) break

                if (active.size >= 2) {
                    if (!panTouch) {
                        panTouch = true
                        selected.value = initialSelection
                    }
                    val zoomFactor = currentEvent.calculateZoom()
                    val centroid = currentEvent.calculateCentroid(useCurrent = true)
                    val newZoom = (zoom.value * zoomFactor).coerceIn(1f, 6f)
                    // Точка под центром пальцев остаётся на месте при масштабировании.
                    val offsetFromCenter = centroid - (centroid - pan.value) * (newZoom / zoom.value)
                    // For example, centroid 100, pan 0 and zoom going from 1 to 2 give 100 − 100·2
                    // = −100, which keeps image point 100 under the fingers.
                    val newPan = offsetFromCenter + currentEvent.calculatePan()
                    zoom.value = newZoom
                    pan.value = clampPan(box, newPan, newZoom)
                    currentEvent.changes.forEach { it.consume() }
                } else if (panTouch) {
                    val change = active.first()
                    pan.value = clampPan(box, pan.value + change.positionChange(), zoom.value)
                    change.consume()
                } else {
                    val change = active.first()
                    markSegment(
                        change.position, tolX, tolY, strokeStep,
                        selectMode, lastStrokeStart,
                    )
                    lastStrokeStart = change.position
                    change.consume()
                }
            } while (true)
        }
    }

    /**
     * Returns every unit whose box, widened by tolX and tolY, contains the point; overlapping
     * boxes all count, and the list is empty when none do.
     */
    private fun hitsAt(pos: Offset, tolX: Float, tolY: Float): List<Int> {
        // Экранная точка переводится в координаты исходного изображения.
        val x = ((pos.x - pan.value.x) / zoom.value - textLeft) / baseScale
        val y = ((pos.y - pan.value.y) / zoom.value - textTop) / baseScale
        val result = mutableListOf<Int>()
        units.forEachIndexed { index, _ ->
            val box = units[index].piece.box
            val inside = x >= box.left - tolX && x <= box.right + tolX &&
                         y >= box.top - tolY && y <= box.bottom + tolY
            if (inside) result.add(index)
        }
        return result
    }

    private fun markSelection(addValue: Boolean, hits: List<Int>) {
        if (hits.isEmpty()) return
        // Empty hits return early so the state is not reassigned; removal uses a set difference.
        selected.value = if (addValue) selected.value + hits else selected.value - hits.toSet()
    }

    private fun markSegment(
        target: Offset, tolX: Float, tolY: Float, strokeStep: Float,
        selectMode: Boolean, start: Offset,
    ) {
        val segment = target - start
        // Samples run from start (excluded) to target: 10 px at 3 px per step gives points at 1/3,
        // 2/3 and 1. A zero length still tests the target once, and past 200 steps the samples
        // spread wider than strokeStep.
        val steps = (segment.getDistance() / strokeStep).toInt().coerceIn(1, 200)
        for (index in 1..steps) {
            val fraction = index.toFloat() / steps
            val point = start + segment * fraction
            val hits = hitsAt(point, tolX, tolY)
            markSelection(selectMode, hits)
        }
    }
}

// Пан ограничен интервалом [w·(1−zoom), 0]: край фото не уезжает внутрь панели.
private fun clampPan(box: MutableState<IntSize>, o: Offset, z: Float): Offset {
    // At zoom 2 in a 1000-px-wide panel, x is held in [−1000, 0]; at zoom 1 both bounds are 0, so
    // the pan is forced to zero.
    val minX = box.value.width * (1f - z)
    val minY = box.value.height * (1f - z)
    return Offset(o.x.coerceIn(minX, 0f), o.y.coerceIn(minY, 0f))
}
