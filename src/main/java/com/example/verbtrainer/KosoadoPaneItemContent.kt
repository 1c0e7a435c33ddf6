/*
 * Draws one row of the kosoado table as a lazy-list item: a bold label, then one tappable column
 * per word with an optional casual form and a gloss, then an expand/collapse line that reveals an
 * example. The row is open when its index equals nav.kosoadoExpandedRow, so at most one row can
 * show its example at a time. Taps are handled by KosoadoPaneWordTap and ExpandToggleAction,
 * remembered per row. Language choice comes from ru for the row data and from tr for the toggle
 * text.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the whole list plus colours and callbacks, so a single instance can render any row by
 * index through invoke.
 */
internal class KosoadoPaneItemContent(
    private val items: List<KosoadoRow>,
    private val nav: RefNavState,
    private val card: Color,
    private val background: Color,
    private val border: Color,
    private val ru: Boolean,
    private val body: Color,
    private val vm: QuizViewModel,
    private val onWordTap: (String, String?, String?) -> Unit,
    private val hint: Color,
) {
    /**
     * Builds the row for index i of items; the scope parameter is not read here.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
            val item = items[i]
            val exampleOpen = nav.kosoadoExpandedRow == i
            val listShape = RoundedCornerShape(
                // Only the last row rounds its bottom corners.
                0.dp,
                0.dp,
                if (i == Kosoado.rows.lastIndex) 8.dp else 0.dp,
                if (i == Kosoado.rows.lastIndex) 8.dp else 0.dp,
            )
            // Even rows blend card 65% of the way toward background and odd rows use card itself,
            // giving striped rows. The last row gets a full rounded border; the other rows draw
            // their border through KosoadoRowBorder, which is remembered on border and i.
            val rowModifier = Modifier
                .fillMaxWidth()
                .clip(listShape)
                .background(if (i % 2 == 0) lerp(card, background, 0.65f) else card)
                .then(
                    if (i == Kosoado.rows.lastIndex) Modifier.border(1.dp, border, listShape)
                    else Modifier.drawBehind(remember(border, i) { KosoadoRowBorder(border, i) })
                )
            Column(
                rowModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    if (ru) item.labelRu else item.labelEn,
                    color = body, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 10.dp, top = 7.dp, end = 10.dp, bottom = 2.dp),
                    lineHeight = 16.sp,
                )
                // Glosses are matched to words by position, so "a · b · c" gives three parts for
                // the first three words. A word with no matching part gets an empty gloss.
                val gloss = (if (ru) item.glossRu else item.glossEn).split(" · ")
                // IntrinsicSize.Min lets each word column use fillMaxHeight and grow to the
                // tallest column, so every tap target in the row has the same height, and never
                // less than 50dp.
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Inside this lambda i is the word's position, shadowing the row index, and it
                    // indexes casual and gloss.
                    item.words.forEachIndexed { i, word ->
                        Column(
                            Modifier
                                .weight(1f)
                                .heightIn(min = 50.dp)
                                .fillMaxHeight()
                                .clickable(onClick = remember(word, onWordTap) { KosoadoPaneWordTap(word, onWordTap) })
                                .padding(horizontal = 3.dp, vertical = 5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            Text(
                                word, color = body, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                                lineHeight = 21.sp, softWrap = false, maxLines = 1, style = BADGE_TEXT_STYLE,
                            )
                            // casual may hold fewer entries than words; missing entries simply
                            // omit the second line.
                            item.casual.getOrNull(i)?.let {
                                Text(
                                    it, color = hint, fontSize = 11.sp, lineHeight = 14.sp,
                                    softWrap = false, maxLines = 1,
                                    style = BADGE_TEXT_STYLE,
                                )
                            }
                            Text(
                                gloss.getOrElse(i) { "" }, color = hint,
                                fontSize = 12.sp, lineHeight = 14.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
                // The toggle action is keyed on exampleOpen, so a new action capturing the current
                // open state is built whenever the row opens or closes.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = remember(nav, exampleOpen, i) { ExpandToggleAction(nav, exampleOpen, i) })
                        .heightIn(min = 32.dp)
                        .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (exampleOpen) tr("Hide example", "Скрыть пример") else tr("Example", "Пример"),
                        color = hint,
                        fontSize = 12.sp,
                        lineHeight = 15.sp,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (exampleOpen) "\u2212" else "+",
                        color = hint,
                        fontSize = 12.sp,
                        lineHeight = 15.sp,
                    )
                }
                // The divider and the example are composed only while this row is the expanded
                // one.
                if (exampleOpen) {
                    HorizontalDivider(thickness = 1.dp, color = border)
                    KosoadoExample(vm, item, ru)
                }
            }
    }
}
