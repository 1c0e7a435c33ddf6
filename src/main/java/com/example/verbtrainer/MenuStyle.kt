package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

/** Style colors for the menu pages. */
data class MenuStyle(
    val screenBg: Color, val card: Color, val border: Color, val accent: Color,
    val textPrimary: Color, val textSecondary: Color, val offCtl: Color,
    val zebra: Color, // alternate row background
    val gBtnBg: Color // button background
)
