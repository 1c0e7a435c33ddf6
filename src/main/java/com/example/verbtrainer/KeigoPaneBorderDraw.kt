/*
 * Draw callback for side borders in a single color, converting dp to pixels at draw time so the
 * line width follows screen density.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class KeigoPaneBorderDraw(
    private val border: Color,
) : (DrawScope) -> Unit {
    // Draws 1dp vertical lines along the left and right edges.
    override fun invoke(drawBehind: DrawScope) {
        val px = with(drawBehind) { 1.dp.toPx() }
        val h = drawBehind.size.height
        drawBehind.drawRect(color = border, size = Size(px, h))
        // The right strip starts one line width in from the edge; at 300px wide and 3px per line
        // it starts at x=297.
        drawBehind.drawRect(color = border, topLeft = Offset(drawBehind.size.width - px, 0f), size = Size(px, h))
    }
}
