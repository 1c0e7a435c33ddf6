/*
 * Pairs two integer rectangles, silver and gold, into one read-only value that equals another only
 * when both rectangles match.
 */
package com.example.verbtrainer

import androidx.compose.ui.unit.IntRect

data class MetalWord(
    val silver: IntRect,
    val gold: IntRect
)
