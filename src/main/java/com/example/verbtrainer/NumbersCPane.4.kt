package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun RefNavState.eraInputChanged(per: String) {
    // Era input is capped at 16 characters; anything longer is silently cut, not rejected.
    eraInput = per.take(16)
}

private fun speakEraYear(era: JpNumbers.Era, y: Int) {
    // The era reading and the year reading are joined so they are spoken as one utterance.
    JapaneseTts.speak(era.kana + JpNumbers.eraYearKana(y))
}

private fun eraClicked(era: JpNumbers.Era, onOpenConjugation: (String, Int, String) -> Unit) {
    JapaneseTts.speak(era.kana)
    onOpenConjugation(era.kanji, 0, era.kana)
}

// ---- Calendar ---------------------------------------------------

@Composable
private fun LazyItemScope.numbersCalendarItem(noteColor: Color, onOpenConjugation: (String, Int, String) -> Unit, ru: Boolean) {
    NumCGroup(tr("Calendar", "Календарь"), tr("months and days", "месяцы и дни")) {
        NumCSubhead(tr("Months", "Месяцы"), true)
        // Twelve months split evenly into four rows of three, so these rows need no padding
        // spacers.
        for (chunk in (1..12).chunked(3)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (mo in chunk) {
                    val kanji = JpNumbers.kanji(mo) + "月"
                    val kana = JpNumbers.monthReading(mo)
                    // A tap speaks the reading first, then opens the same kanji and reading at
                    // index 0.
                    NumCCell(kanji, kana, JpNumbers.monthIrregular(mo), Modifier.weight(1f)) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
                }
            }
        }
        NumCSubhead(tr("Days of the month", "Числа месяца"))
        // 31 days in chunks of three give ten full rows and a last row holding only day 31, which
        // the spacers below pad out.
        for (chunk in (1..31).chunked(3)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (d in chunk) {
                    val kanji = JpNumbers.kanji(d) + "日"
                    val kana = JpNumbers.dayReading(d)
                    NumCCell(kanji, kana, JpNumbers.dayIrregular(d), Modifier.weight(1f)) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
                }
                // Pad the last, shorter row so its cells keep the same width
                repeat(3 - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        Text(tr("Colored readings do not follow the regular rule.", "Цветом – чтения, которые не получаются по обычному правилу."),
            Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = noteColor, fontSize = 11.sp, lineHeight = 14.sp)
        NumCSubhead(tr("Days of the week", "Дни недели"))
        for ((i, day) in JpNumbers.weekdays.withIndex()) {
            val (kanji, kana, trVal) = day
            // The first element of the translation pair is used when ru is set, and the second
            // otherwise.
            val rus = if (ru) trVal.first else trVal.second
            NumCRow(listOf(kanji, kana, rus), i, 0) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
        }
    }
}
