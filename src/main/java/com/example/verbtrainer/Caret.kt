package com.example.verbtrainer

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** Cursor styling for an editor field: its interaction source, colour and matching brush. */
class Caret(
    val source: MutableInteractionSource,
    val color: Color,
) {
    /**
     * Built once at construction, so the brush always matches the given color.
     */
    val brush = SolidColor(color)
}
