package com.example.verbtrainer

/** Per-backdrop display tuning read from the manifest. */
data class BackdropTune(
    val alphaLight: Float = 0.4f,
    val alphaDark: Float = 0.2f,
    val cardAlpha: Float = 0.75f,
    val chromeAlpha: Float = 0.7f,
    val searchAlpha: Float = 0.85f,
    val petals: Boolean = true,
    val petalCount: Int = 5,
)
