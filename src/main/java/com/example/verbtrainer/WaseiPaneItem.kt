/*
 * Builds the item lambda for a lazy list that draws one row per index as part of a single outlined
 * panel. For each index it reads the entry from items and checks whether it is the final row by
 * comparing the index with words.lastIndex. Rows are shaded alternately, with odd rows blending
 * card 8% toward border. Only the final row gets rounded bottom corners, a bottom stroke and a
 * trailing 8 dp spacer, and every other row ends in a divider instead.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

// region Helpers
internal fun WaseiPaneItem(
    items: List<WaseiEigo.Word>,
    words: List<WaseiEigo.Word>,
    card: Color,
    border: Color,
    vm: QuizViewModel
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    val isLast = (i == words.lastIndex)

    val bottomRadius = 8.dp
    val paneShape = if (isLast) {
        // With three words, index 2 is last, so only its lower corners round at 8 dp and its top
        // stays square to join the row above.
        RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomEnd = bottomRadius,
            bottomStart = bottomRadius
        )
    } else RoundedCornerShape(0.dp)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(paneShape)
            .background(if (i % 2 == 0) card else lerp(card, border, 0.08f))
            .drawBehind {
                // Side strokes are drawn inside the clipped bounds on every row, so stacked rows
                // read as one continuous outline.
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
                    drawRect(
                        color = border,
                        topLeft = Offset(0f, size.height - stroke),
                        size = Size(size.width, stroke)
                    )
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WaseiRow(vm, item)
        if (!isLast) ReferenceArticleDivider()
    }
    if (isLast) Spacer(Modifier.height(8.dp))
}
// endregion
