/*
 * Returns a DrawScope lambda that draws 1 dp left and right strokes along the full height of a
 * row, placed inside its bounds.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// region Helpers
internal fun yojiBorderDrawer(
    border: Color,
    isLast: Boolean
): DrawScope.() -> Unit = {
    val stroke = 1.dp.toPx()
    // Left border
    drawRect(
        color = border,
        topLeft = Offset(0f, 0f),
        size = Size(stroke, size.height)
    )
    // Right border
    drawRect(
        color = border,
        topLeft = Offset(size.width - stroke, 0f),
        size = Size(stroke, size.height)
    )
    // Bottom border
    if (isLast) {
        // Only the final row closes the outline, so rows stacked above it stay open at the bottom.
        drawRect(
            color = border,
            topLeft = Offset(0f, size.height - stroke),
            size = Size(size.width, stroke)
        )
    }
}
// endregion
