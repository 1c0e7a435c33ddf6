package com.example.verbtrainer

/** Изменяемое состояние поля дождя. */
private class RainField {
    /**
     * Budget, width and height start at zero, while boost and wordsAlpha start at 1.
     */
    var budget = 0f
    var boost = 1f
    var wordsAlpha = 1f
    var w = 0f
    var h = 0f
}
