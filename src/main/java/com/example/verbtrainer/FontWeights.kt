package com.example.verbtrainer

/** Font weight values used for normal, medium, semi-bold and bold text. */
data class FontWeights(
    val normal: Int = 400,
    val medium: Int = 500,
    val semiBold: Int = 450,
    val bold: Int = 500,
)
