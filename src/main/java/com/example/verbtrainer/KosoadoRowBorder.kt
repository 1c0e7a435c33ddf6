/*
 * Draws 1 dp lines on a row's left and right edges, and a top line on every row except the first,
 * so stacked rows share one divider between them.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class KosoadoRowBorder(
    private val border: Color,
    private val index: Int,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope): Unit = with(drawScope) {
        val w = 1.dp.toPx()
        drawLine(border, Offset.Zero, Offset(0f, size.height), strokeWidth = w)
        drawLine(
            border,
            Offset(size.width, 0f),
            Offset(size.width, size.height),
            strokeWidth = w,
        )
        // Row 0 gets no top line; for example, index 2 draws one, which separates it from row 1
        // above.
        if (index > 0) {
            drawLine(
                border,
                Offset(0f, 0f),
                Offset(size.width, 0f),
                strokeWidth = w,
            )
        }
    }
}
