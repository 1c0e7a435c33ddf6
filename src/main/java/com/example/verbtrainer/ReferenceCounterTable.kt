/*
 * Renders a counter reference block: a three-column table of the numbers whose reading changes,
 * followed by a note area with a bar on its left. Each (number, reading) pair in shifts becomes a
 * row, with its written form looked up in Counters.writtenForms or built from the number and word.
 * Colors come from the dictionary palette for the current theme when there is one, otherwise from
 * the Material color scheme, and accent comes from LocalMenuStyle. The note area lists numbers
 * 1–10 that are absent from shifts, with the regular reading, and shows the optional note.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Таблица счётчика — заголовок и данные из shifts/note; цвета — от темы таблиц. */
@Composable
fun ReferenceCounterTable(
    word: String,
    reading: String,
    shifts: List<Pair<String, String>>,
    note: String?,
    modifier: Modifier = Modifier
) {
    // The palette may be null, and then both text colors fall back to the Material onSurface and
    // onSurfaceVariant colors.
    val palette = dictPalette(LocalAppTheme.current)
    val textColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val textSecondary = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val accent = LocalMenuStyle.current.accent
    // BADGE_TEXT_STYLE is merged over the ambient style, and the explicit fontSize, color and
    // lineHeight arguments on each Text still take precedence over it.
    val rowStyle = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // With an empty shifts list, neither the header nor the rows are drawn, and showOthers
        // below is also false.
        if (shifts.isNotEmpty()) {
            Text(tr("Reading changes", "Чередования чтения"),
                modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                color = accent,
                fontSize = 11.sp, fontWeight = FontWeight.Bold, lineHeight = 12.sp,
                style = rowStyle)
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // The weights 0.17, 0.35 and 0.48 sum to 1, and each data row uses the same
                // weights so the cells line up under their headers.
                listOf(tr("No.", "Число") to 0.17f, tr("Written", "Запись") to 0.35f, tr("Reading", "Чтение") to 0.48f).forEach { (h, w) ->
                    Text(h, modifier = Modifier.weight(w), color = textSecondary,
                        fontSize = 10.sp, textAlign = TextAlign.Center, lineHeight = 13.sp)
                }
            }
            ReferenceArticleDivider()
            // For word "本" and n "3", the key "本:3" is tried first; if it is missing, "3" parses
            // to 3L and the kanji result is prefixed to "本". A non-numeric n such as "何" is used
            // as is, giving "何本".
            shifts.forEachIndexed { i, (n, r) ->
                val written = Counters.writtenForms[word + ":" + n]
                    ?: ((n.toLongOrNull()?.let { com.example.verbtrainer.JpNumbers.kanji(it) } ?: n) + word)
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(n, modifier = Modifier.weight(0.17f),
                        color = textColor, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 14.sp, style = rowStyle)
                    Text(written, modifier = Modifier.weight(0.35f).padding(horizontal = 4.dp),
                        color = textColor, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 16.sp, style = rowStyle)
                    // The speak button is overlaid at the right edge of this cell, and the 18dp
                    // padding on the reading keeps the centered text from running under it.
                    Box(modifier = Modifier.weight(0.48f).padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center) {
                        Text(r, modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp),
                            color = accent, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 14.sp,
                            fontWeight = FontWeight.Medium, style = rowStyle)
                        Row(modifier = Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.Top) {
                            CounterSpeak(r)
                        }
                    }
                }
                // Dividers go only between rows, so none is drawn after the last one.
                if (i != shifts.lastIndex) ReferenceArticleDivider()
            }
        }
        // числа 1–10, которых нет в таблице чередований
        val others = (1..10).map { it.toString() }.filter { x -> shifts.none { it.first == x } }
        // For shift numbers 1, 3, 6, 8 and 10, others is 2, 4, 5, 7 and 9. Matching is by exact
        // string, so an entry "03" would not remove 3. The line is shown only when there are
        // shifts, some missing numbers and a non-blank reading.
        val showOthers = shifts.isNotEmpty() && others.isNotEmpty() && reading.isNotBlank()
        if (showOthers || note != null) {
            // пояснения под таблицей с вертикальной чертой слева
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp).drawBehind {
                    // drawBehind comes before the start padding, so the 2dp bar covers the full
                    // height at the left edge while the 10dp padding keeps the text clear of it.
                    val stroke = 2.dp.toPx()
                    drawRect(accent, size = Size(stroke, size.height))
                }.padding(start = 10.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                if (showOthers) {
                    // weight(1f, fill = false) lets the long text wrap instead of pushing the
                    // speak button out of the row.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(tr("Other numbers: ", "Остальные числа: ") +
                            others.joinToString(" · ") + " – " + reading,
                            color = textSecondary, fontSize = 11.sp, lineHeight = 13.sp, style = rowStyle,
                            modifier = Modifier.weight(1f, fill = false))
                        CounterSpeak(reading)
                    }
                    Text(tr("11 and up follow the last digit", "11 и дальше – по последней цифре"),
                        color = textSecondary, fontSize = 11.sp, lineHeight = 13.sp, style = rowStyle)
                }
                // The note is shown independently of shifts, even when the table is empty.
                if (note != null) {
                    Text(note, color = textSecondary, fontSize = 11.sp, lineHeight = 13.sp,
                        style = rowStyle, modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Justify)
                }
            }
        }
    }
}
