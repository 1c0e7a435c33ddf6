package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset

/** Канва KanjiVG-сетки 109×109 на экране: центр и масштаб.
 *  Маппинг одинаков по x и y. */
class WriteMap(private val center: Float, private val k: Float) {
    /**
     * 54.5 is the midpoint of the 109-unit grid. With k=2, g=64.5 maps to center+20.
     */
    fun x(g: Float): Float = center + (g - 54.5f) * k
    fun y(g: Float): Float = center + (g - 54.5f) * k

    fun toGrid(screen: Offset): Offset = Offset(
        (screen.x - center) / k + 54.5f,
        (screen.y - center) / k + 54.5f,
    )

    fun scale(): Float = k
}
