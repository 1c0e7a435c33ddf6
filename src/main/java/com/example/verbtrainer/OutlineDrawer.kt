/*
 * Draws a 1 dp outline for the item at index in a counter section: left and right edges on every
 * call, and a bottom edge only for items more than one place before the last. Invoked with a
 * DrawScope, it takes its sizes from the area being drawn.
 */
package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class OutlineDrawer(
    val border: Color,
    val index: Int,
    val section: QuizViewModel.CounterSection,
) : Function1<DrawScope, kotlin.Unit> {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val strokePx = 1.dp.toPx()
            // Lines are inset by half the stroke so they stay inside the bounds.
            val half = strokePx / 2f
            drawLine(
                color = border,
                start = Offset(half, 0f),
                end = Offset(half, size.height),
                strokeWidth = strokePx,
            )
            drawLine(
                color = border,
                start = Offset(size.width - half, 0f),
                end = Offset(size.width - half, size.height),
                strokeWidth = strokePx,
            )
            // With 5 items lastIndex is 4, so only indices 0 to 2 get a bottom line; indices 3 and
            // 4 draw none.
            if (index < section.items.lastIndex - 1) {
                drawLine(
                    color = border,
                    start = Offset(0f, size.height - half),
                    end =
                        Offset(
                            size.width,
                            size.height - half,
                        ),
                    strokeWidth = strokePx,
                )
            }
        }
    }
}
