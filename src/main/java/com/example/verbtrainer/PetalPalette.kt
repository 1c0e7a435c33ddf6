package com.example.verbtrainer

/**
 * Petal colors: the front and back gradient ramps, their [stops], and the
 * outline and vein colors.
 */
class PetalPalette(
    val front: IntArray,
    val back: IntArray,
    val stops: FloatArray,
    val outline: Int,
    val vein: Int,
)
