package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class KeigoItemContent(
    private val items: List<KeigoVerb>,
    private val border: Color,
    private val ru: Boolean,
    private val onWordTap: (word: String, kind: Int, translationHint: String?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val v = items[index]
        // The last row gets rounded bottom corners and the others stay square, so stacked rows
        // join flush and only the bottom of the list is rounded.
        val isLast = index == Keigo.verbs.lastIndex
        val rowShape = if (isLast) {
            RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
        } else {
            RoundedCornerShape(0.dp)
        }
        Box(
            Modifier
                .clip(rowShape)
                .drawBehind(remember(border) { KeigoRowBorder(border = border) })
                .padding(horizontal = 1.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            ReferenceKeigoVerbRow(
                verb = v,
                ru = ru,
                onWordTap = onWordTap,
                zebra = index % 2 == 1,
            )
        }
    }
}
