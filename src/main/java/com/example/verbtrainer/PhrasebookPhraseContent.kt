/*
 * Draws one phrase row as a slice of its subtopic's card: it casts items[i] to Phrase, clips the
 * row to a shape and paints the card border behind it.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.dp

internal class PhrasebookPhraseContent(
    private val items: List<*>,
    private val s: ShownSub,
    private val pal: DictPalette?,
    private val vm: QuizViewModel,
    private val ru: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p = items[i] as Phrase
        // Only the subtopic's last phrase gets rounded bottom corners, which close the card; with
        // 3 phrases, i = 2 is rounded and i = 0 and 1 stay square.
        val shape = if (i == s.phrases.lastIndex) {
            RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 8.dp)
        } else {
            RoundedCornerShape(0.dp)
        }
        // With no palette, the border uses the theme's outlineVariant.
        val border = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .drawBehind(remember(border) { cardBorderDraw(border) }),
            contentAlignment = Alignment.TopStart,
        ) {
            // Odd indices set alt, so rows alternate: i = 0 is plain and i = 1 is alt.
            PhraseRow(vm, p, ru, pal, alt = i % 2 == 1)
        }
    }
}
