/*
 * Renders one lazy-list row of a card: it takes the item at the index, shows it with YojiRow, and
 * separates rows with dividers until the last row, which gets rounded bottom corners and trailing
 * space.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

internal class YojiPaneItemContent(
    private val items: List<YojiKotowaza.Item>,
    private val entries: List<YojiKotowaza.Item>,
    private val card: Color,
    private val border: Color,
    private val vm: QuizViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The last row is judged against entries rather than items; e.g. with five entries, only
        // index 4 counts as last.
        val isLast = index == entries.lastIndex
        // Only the last row rounds its bottom corners to close the card.
        val articleShape = if (isLast) {
            RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
        } else {
            RoundedCornerShape(0.dp)
        }
        // Even indices use the card colour and odd ones blend 8% toward the border colour; the
        // border drawer is remembered per border colour and last flag, so it is rebuilt only when
        // either changes.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(articleShape)
                .background(
                    if (index % 2 == 0) card
                    else lerp(card, border, 0.08f),
                )
                .drawBehind(remember(border, isLast) { yojiBorderDrawer(border, isLast) }),
        ) {
            YojiRow(vm, entry)
            if (!isLast) ReferenceArticleDivider()
        }
        if (isLast) Spacer(Modifier.height(8.dp))
    }
}
