/*
 * Renders the rows of two lazy lists of keigo reference content: one class draws a rule entry, the
 * other a row of the verb table. Each is built once with its list, colours and a `ru` flag that
 * chooses Russian or English text, then invoked per row with a `LazyItemScope` and an index. The
 * scope is not read. Rule entries stack a coloured stripe (title, formula, note) over an example
 * card. Verb rows pass their data and tap callback to `ReferenceKeigoVerbRow` inside a bordered,
 * clipped box.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * `vm` is not used here except to pass it on to `KeigoCExample`. `stripe` and `card` are the
 * backgrounds of the two parts of an entry.
 */
internal class KeigoItemContent(
    private val items: List<KeigoRule>,
    private val stripe: Color,
    private val vm: QuizViewModel,
    private val ru: Boolean,
    private val card: Color,
) {
    /**
     * Draws the keigo rule at [index]: its title, formula and note on a stripe,
     * followed by the example sentence on a card.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // List indexing, so an index outside `items` throws rather than drawing an empty row.
        val r = items[index]
        // One colour, taken from the rule's level, is used for all three texts and both accent
        // bars, so each entry reads as a single colour.
        val heading = keigoColor(r.level)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(bottom = 8.dp),
        ) {
            KeigoCGroup {
                // Accent bar along the left edge in the rule's colour.
                val f = remember<DrawScope.() -> Unit>(heading) {
                    {
                        // The stroke is centred on x = 0, so only about half of its 3.dp width
                        // falls inside the stripe. `toPx` converts at draw time; at density 2 the
                        // stroke is 6 px.
                        drawLine(
                            color = heading,
                            start = Offset(0f, 0f),
                            end = Offset(0f, size.height),
                            strokeWidth = 3.dp.toPx(),
                        )
                    }
                }
                // Modifier order matters here. The background is painted first and the bar is
                // drawn over it. Padding comes last, so it insets only the text while the bar
                // spans the full padded height.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.fillMaxWidth().background(stripe)
                        .drawBehind(f)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                ) {
                    Text(
                        text = if (ru) r.titleRu else r.titleEn,
                        color = heading,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 16.sp,
                    )
                    Text(
                        text = r.formula,
                        color = heading,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                    JustifiedText(
                        text = if (ru) r.noteRu else r.noteEn,
                        fontSize = 13.sp,
                        color = heading,
                        modifier = Modifier.padding(top = 2.dp),
                        lineHeight = 17.sp,
                    )
                }
                // Accent bar along the left edge of the example card.
                val exF = remember<DrawScope.() -> Unit>(heading) {
                    {
                        // Same bar as the stripe's but 2.dp wide. It is remembered separately, so
                        // both are rebuilt only when the heading colour changes.
                        drawLine(
                            color = heading,
                            start = Offset(0f, 0f),
                            end = Offset(0f, size.height),
                            strokeWidth = 2.dp.toPx(),
                        )
                    }
                }
                // This uses the same background, then bar, then padding order as the stripe above.
                // The translation follows `ru`, while the Japanese text and emphasis do not.
                KeigoCExample(
                    vm = vm,
                    jp = r.example.jp,
                    translation = if (ru) r.example.ru else r.example.en,
                    emphasize = r.example.emphasize,
                    modifier = Modifier
                        .background(card)
                        .drawBehind(exF)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    leadingBar = true,
                )
            }
        }
    }
}

/**
 * One row of the keigo verb table (its own class name: the rule rows above are KeigoItemContent).
 */
internal class KeigoVerbItemContent(
    private val items: List<KeigoVerb>,
    private val border: Color,
    private val ru: Boolean,
    private val onWordTap: (word: String, kind: Int, translationHint: String?) -> Unit,
) {
    /**
     * Draws the verb at `index`; `scope` is not used.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val v = items[index]
        // The last row is found from `Keigo.verbs`, not from `items`. With 10 verbs, only index 9
        // counts as last.
        val isLast = index == Keigo.verbs.lastIndex
        // Only the last row gets rounded bottom corners, so the table closes with a rounded end
        // while the rows above it stay square.
        val rowShape = if (isLast) {
            RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
        } else {
            RoundedCornerShape(0.dp)
        }
        // Clipping comes before the border draw, so the border is clipped to the row shape. The
        // border lambda is remembered per border colour.
        Box(
            Modifier
                .clip(rowShape)
                .drawBehind(remember(border) { KeigoPaneBorderDraw(border) })
                .padding(horizontal = 1.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Odd indices are striped: rows 1, 3, 5 get the stripe, and rows 0, 2, 4 do not.
            ReferenceKeigoVerbRow(
                verb = v,
                ru = ru,
                onWordTap = onWordTap,
                striped = index % 2 == 1,
            )
        }
    }
}
