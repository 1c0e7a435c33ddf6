/*
 * Supplies a DrawScope callback that strokes a row's ruled grid one dp wide, with each line inset
 * by half a stroke so it stays inside the drawn area.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

// Draws the grid of a writing row: six columns, a top rule on the first row and a bottom rule on every row.
private class WritingRuleDrawer(
    private val rule: Color,
    private val rowIndex: Int,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val ruleWidth = with(scope) { 1.dp.toPx() }

        for (i in 0 until 7) {
            // Each edge line is clamped inward by half a stroke; e.g. width 300px with a 3px rule
            // puts i=0 at 1.5, i=3 at 150 and i=6 at 298.5 rather than 300.
            val x = (scope.size.width * i / 6f)
                .coerceIn(ruleWidth / 2f, scope.size.width - ruleWidth / 2f)
            scope.drawLine(
                color = rule,
                start = Offset(x, 0f),
                end = Offset(x, scope.size.height),
                strokeWidth = ruleWidth,
            )
        }
        // Only the first row gets a top rule, while every row draws its own bottom rule below.
        if (rowIndex == 0) {
            scope.drawLine(
                color = rule,
                start = Offset(0f, ruleWidth / 2f),
                end = Offset(scope.size.width, ruleWidth / 2f),
                strokeWidth = ruleWidth,
            )
        }

        scope.drawLine(
            color = rule,
            start = Offset(0f, scope.size.height - ruleWidth / 2f),
            end = Offset(scope.size.width, scope.size.height - ruleWidth / 2f),
            strokeWidth = ruleWidth,
        )
    }
}
