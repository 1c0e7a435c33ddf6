package com.example.verbtrainer

/** Одна падающая колонка знаков в анимации дождя. */
private class RainDrop(
    val chars: List<String>,
    val x: Float,
    var y: Float,
    val sizePx: Float,
    val spacingPx: Float,
    val baseline: Float,
    val alpha: Float,
    val accel: Float,
    val depth: Float,
    var speed: Float,
    var age: Float = 0f,
)
