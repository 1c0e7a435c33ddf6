package com.example.verbtrainer

/** Petal size, speed and motion ranges in pixels. */
private class PetalPx(
    val sizeMin: Float,
    val sizeMax: Float,
    val speedMin: Float,
    val speedMax: Float,
    val sway: Float,
    val drift: Float,
    val margin: Float,
)
