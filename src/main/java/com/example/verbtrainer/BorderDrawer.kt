/*
 * Draws one-dp strips of the border color down the left and right edges, plus one across the
 * bottom only when last is set.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class BorderDrawer(private val border: Color, private val last: Boolean) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val line = drawScope.run { 1.dp.toPx() }
        val w = drawScope.size.width
        val h = drawScope.size.height
        drawScope.drawRect(border, Offset.Zero, Size(line, h))
        // With 3 px per dp and a width of 100, this strip covers x from 97 to 100.
        drawScope.drawRect(border, Offset(w - line, 0f), Size(line, h))
        if (last) drawScope.drawRect(border, Offset(0f, h - line), Size(w, line))
    }
}
