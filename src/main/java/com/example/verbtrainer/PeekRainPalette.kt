package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

/** Colors for the peek rain: the rain itself, its tip and the bloom. */
data class PeekRainPalette(val rain: Color, val tip: Color, val bloom: Color)
