/*
 * Draw-behind callback that paints a border only along the left and right edges, each a
 * full-height strip one dp wide in the given colour.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class PhrasebookBorderDraw(
    private val border: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        val w = with(drawBehind) { 1.dp.toPx() }
        drawBehind.drawRect(border, topLeft = Offset.Zero, size = Size(w, drawBehind.size.height))
        // The right strip starts one dp in from the width so it ends flush with the edge: a 300px
        // width at 2.5px per dp starts it at 297.5px.
        drawBehind.drawRect(border, topLeft = Offset(drawBehind.size.width - w, 0f), size = Size(w, drawBehind.size.height))
    }
}
