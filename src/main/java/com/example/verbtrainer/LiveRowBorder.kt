/*
 * Draws a row's 1 dp side borders; the last row instead gets a rounded outline whose top corners
 * sit above the row.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private class LiveRowBorder(
    private val last: Boolean,
    private val border: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope): Unit = with(drawScope) {
        val stroke = 1.dp.toPx()
        if (last) {
            val cornerRadiusPx = 8.dp.toPx()
            // With an 8 dp radius, the top starts 16 dp up, and the height adds that back less
            // half a stroke. As a result, the stroke's outer edges meet the row's sides and
            // bottom, and the outer corner radius stays at 8 dp.
            drawRoundRect(
                color = border,
                topLeft = Offset(stroke / 2f, -cornerRadiusPx * 2f),
                size = Size(size.width - stroke, size.height + cornerRadiusPx * 2f - stroke / 2f),
                cornerRadius = CornerRadius(cornerRadiusPx - stroke / 2f),
                style = Stroke(width = stroke),
            )
        } else {
            // Filled strips keep each side line inside the row's width.
            drawRect(
                color = border,
                topLeft = Offset.Zero,
                size = Size(stroke, size.height),
            )
            drawRect(
                color = border,
                topLeft = Offset(size.width - stroke, 0f),
                size = Size(stroke, size.height),
            )
        }
    }
}
