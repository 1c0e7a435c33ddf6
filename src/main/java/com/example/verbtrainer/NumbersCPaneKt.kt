package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.NumbersCPaneEraContent(
    state: RefNavState,
    palette: DictPalette,
    defaultYear: Int,
    fill: Color,
    tone: Color,
    edge: Color,
    accent: Color,
    onLookup: (String, String, String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp)) {
        // Remembering the setter keyed on state gives NumCInput the same lambda on every
        // recomposition; a new one is built only when state changes.
        val editToField = remember(state) {
            { s: String -> state.eraInput = s }
        }
        NumCInput(state.eraInput, editToField, palette, "2026, 令和8, R8, Heisei 31…", false)
        val q = state.eraInput.trim()
        // The era form is tried first, so startYr is null whenever it parses and the era branch
        // wins even for input that could also read as a number.
        val single = if (q.isEmpty()) null else JpNumbers.parseEra(q)
        // An empty field shows the default year; a plain number up to 9999 is read as a Western year.
        val startYr: Int? = if (q.isEmpty()) defaultYear else when {
            single != null ->
                null
            else -> JpNumbers.parse(q)?.takeIf { it <= 9999 }?.toInt()
        }
        Column(
            Modifier.fillMaxWidth().padding(top = 7.dp)
                .clip(RoundedCornerShape(6.dp)).background(fill).padding(horizontal = 9.dp, vertical = 8.dp)
        ) {
            when {
                single != null -> {
                    val (era, yr) = single
                    val n = JpNumbers.fromEra(era, yr)
                    Text(era.kanji + JpNumbers.eraYearKanji(yr), color = tone, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(era.kana + JpNumbers.eraYearKana(yr), color = edge, fontSize = 12.sp)
                    // For example, with 令和 starting in 2019, 令和8 shows 2026.
                    Text(
                        tr("= year $n", "= $n год"),
                        color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                    // An era year past the era's end still parses and converts, so this warning is
                    // the only sign that the date is not real.
                    if (!JpNumbers.inEra(era, yr))
                        Text(
                            tr("${era.kanji} ended in ${era.end}: this year never existed.",
                                "Эпоха ${era.kanji} закончилась в ${era.end} году."),
                            color = errorTextColor(), fontSize = 12.sp,
                        )
                }
                // The 1868 floor matches the message shown below it, so a number under 1868 falls
                // through to that branch instead.
                startYr != null && startYr >= 1868 -> {
                    // More than one pair means the year holds an era change; each pair gets its
                    // own row.
                    val list = JpNumbers.toEra(startYr)
                    Text(
                        tr("Year $startYr", "$startYr год"),
                        color = edge, fontSize = 12.sp,
                    )
                    list.forEach { (era, yr) ->
                        val onSend = remember(era, yr) { { } }
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = onSend)
                                .padding(top = 3.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            Text(
                                era.kanji + JpNumbers.eraYearKanji(yr),
                                color = tone, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(era.kana + JpNumbers.eraYearKana(yr), color = edge, fontSize = 12.sp)
                        }
                    }
                    if (list.size > 1)
                        Text(
                            text = tr("The era changed during this year; both are correct, depending on the date.", "В этом году сменилась эпоха – верны обе, по дате."),
                            color = edge,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                }
                // This branch is reached only by a number that did not pass the 1868 floor.
                startYr != null ->
                    Text(
                        tr("Eras start from 明治 (1868).", "Эпохи здесь – с 明治 (1868)."),
                        color = errorTextColor(), fontSize = 12.sp,
                    )
                else ->
                    Text(
                        tr("Enter a year or era: 2026, 令和8, R8.",
                            "Введите год или эпоху: 2026, 令和8, R8."),
                        color = edge, fontSize = 12.sp,
                    )
            }
        }
    }
    NumCSubhead(tr("Eras", "Эпохи"))
    // The four headings match the four cells each row below passes, in the same order.
    NumCHeader(listOf(tr("Era", "Эпоха"), tr("Reading", "Чтение"), tr("Letter", "Знак"), tr("Years", "Годы")))
    // Newest era first.
    JpNumbers.eras.asReversed().forEachIndexed { index, e ->
        NumCRow(
            listOf(e.kanji, e.kana, e.letter.toString(), "${e.start}–${e.end?.toString() ?: tr("now", "н. в.")}"),
            index,
            0,
        ) { onLookup(e.kanji, e.kana, e.letter.toString()) }
    }
}
