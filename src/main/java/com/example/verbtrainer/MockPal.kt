package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

// Цвета палитры макета
class MockPal(
    val card: Color, val border: Color, val tp: Color, val ts: Color,
    val acc: Color, val accBg: Color, val note: Color, val noteB: Color, val ok: Color
)
