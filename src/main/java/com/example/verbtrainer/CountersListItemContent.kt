/*
 * Renders one row of a counter section inside a lazy list. invoke takes the row index, reads that
 * entry from items, and picks the sense text for the chosen language. It draws the word and its
 * reading, either plain or with a pitch accent line, with the sense text on the right and a
 * CounterShiftsBlock underneath. Tapping the word goes to CounterTapHandler, which is given copy
 * and onCounter. The row counts as last by comparing the index with sec.items.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds everything a row needs, so one instance can be called for every index. pal is only checked
 * for null here, to choose between theme-based and fixed level colours.
 */
internal class CountersListItemContent(
    private val items: List<QuizViewModel.CounterEntry>,
    private val ru: Boolean,
    private val sec: QuizViewModel.CounterSection,
    private val border: Color,
    private val card: Color,
    private val stripe: Color,
    private val text: Color,
    private val pal: DictPalette?,
    private val theme: AppTheme,
    private val copy: (String) -> Unit,
    private val onCounter: (QuizViewModel.CounterEntry) -> Unit,
    private val showPitch: Boolean,
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, i: Int) {
        val it =
            items[i]
        // Uses the other language when the preferred sense is blank. For example, with ru true and
        // senseRu "", senseEn is shown. If both are blank, the text is empty.
        val sense = if (ru) it.senseRu.ifBlank { it.senseEn } else it.senseEn.ifBlank { it.senseRu }
        val last = i == sec.items.lastIndex
        // joined looks: one continuous box for the whole group; the last row closes it with a rounded border.
        val shape =
            if (last) RoundedCornerShape(0.dp, 0.dp, 8.dp, 8.dp) else RoundedCornerShape(0.dp)
        // Rows other than the last draw their outline behind the content with OutlineDrawer. It is
        // remembered on border, index and section, so it is rebuilt only when one of those
        // changes. The last row uses a real border with rounded bottom corners.
        val joined =
            if (last) Modifier.border(1.dp, border, shape)
            else Modifier.drawBehind(remember(border, i, sec) { OutlineDrawer(border, i, sec) })
        // clip comes before background so the fill follows the rounded bottom corners. Even
        // indexes use card and odd ones use stripe; for example, i = 3 gets stripe.
        Column(
            Modifier.fillMaxWidth().clip(shape).background(if (i % 2 == 0) card else stripe).then(joined)
                .padding(horizontal = 9.dp, vertical = 6.dp),
        ) {
            // A blank level keeps the plain text colour. Otherwise the level sets the colour,
            // taken from the theme when a palette exists.
            val wc =
                if (it.level.isBlank()) text else if (pal != null) levelColorFor(
                    theme,
                    it.level
                ) else levelColor(it.level)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // Left: the word (bold) and its reading on a shared baseline.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // pointerInput is keyed on the word, so gesture handling restarts when the
                    // word changes. The handler is remembered on copy, the entry and onCounter.
                    Text(
                        it.word,
                        Modifier.alignByBaseline().pointerInput(
                            it.word,
                            remember(copy, it, onCounter) { CounterTapHandler(it, copy, onCounter) }
                        ),
                        color = wc,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Both conditions are needed: pitch display must be turned on and the entry
                    // must have pitch data.
                    if (showPitch && it.pitch.isNotBlank()) {
                        // With pitch data the reading is drawn with its accent line instead of plain text.
                        PitchAccentLine(
                            it.reading,
                            it.pitch,
                            text,
                            Modifier.alignByBaseline(),
                            12.sp,
                            16.sp
                        )
                    } else {
                        Text(
                            it.reading,
                            Modifier.alignByBaseline(),
                            color = text,
                            fontSize = 12.sp,
                        )
                    }
                }
                // weight(1f) gives the sense the width left over after the word group. It is
                // right-aligned and wraps with a 15sp line height.
                Text(
                    sense,
                    Modifier.weight(1f),
                    text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    lineHeight = 15.sp
                )
            }
            // Gets the same word and reading as the header row, placed just below it.
            CounterShiftsBlock(
                word = it.word,
                kana = it.reading,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}
