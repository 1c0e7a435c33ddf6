/*
 * Paints a solid 2dp stripe in the rule color down the full height, pinned to the left edge
 * because no topLeft is given.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class KeigoPaneRuleDraw(
    private val ruleColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        val ruleWidthPx = with(drawBehind) { 2.dp.toPx() }
        val h = drawBehind.size.height
        drawBehind.drawRect(
            color = ruleColor,
            size = Size(ruleWidthPx, h),
        )
    }
}
