/*
 * Paints the same full-height, left-edge 2dp stripe as a rule, but faded.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class KeigoPaneRuleShadeDraw(
    private val ruleColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        val ruleWidthPx = with(drawBehind) { 2.dp.toPx() }
        val h = drawBehind.size.height
        // copy keeps the rule color's hue and sets only its alpha to 0.35.
        drawBehind.drawRect(
            color = ruleColor.copy(alpha = 0.35f),
            size = Size(ruleWidthPx, h),
        )
    }
}
