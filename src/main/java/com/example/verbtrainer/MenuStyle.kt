package com.example.verbtrainer

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/** Style colors for the menu pages. */
data class MenuStyle(
    val screenBg: Color, val card: Color, val border: Color, val accent: Color,
    val textPrimary: Color, val textSecondary: Color, val offCtl: Color,
    val zebra: Color, // alternate row background
    val gBtnBg: Color // button background
)

/** Menu style of the current colour scheme; a light style when no provider is present. */
val LocalMenuStyle = compositionLocalOf {
    MenuStyle(
        screenBg = Color(0xFFFAF7FC), card = Color.White, border = Color(0xFFECE0F1),
        accent = Color(0xFF6A1B9A), textPrimary = Color(0xFF241026), textSecondary = Color(0xFF6E5C76),
        offCtl = Color(0xFFBDB3C2), zebra = Color(0xFFFBF8FD), gBtnBg = Color.White
    )
}
