package com.example.verbtrainer

/** Размеры, скорости и отступы дождя в пикселях. */
private class RainPx(
    val sizeMin: Float,
    val sizeMax: Float,
    val speedMin: Float,
    val speedMax: Float,
    val accel: Float,
    val glow: Float,
    val margin: Float,
    val gapX: Float,
    val gapY: Float,
    val slack: Float,
    val topPad: Float,
)
