/*
 * Picks background, text, secondary-text and accent colors for dark mode (fixed hex values) or
 * light mode (Washi, Sumi, Sumi2, Vermilion).
 */
package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

internal class WPal(val dark: Boolean) {
    val bg = if (dark) Color(0xFF1C1C1F) else Washi
    val text = if (dark) Color(0xFFEDEAE4) else Sumi
    val text2 = if (dark) Color(0xFFA39D93) else Sumi2
    val accent = if (dark) Color(0xFFE0574C) else Vermilion
}
