package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Number input with the written and read forms of the entered value (304 when blank),
// followed by the digit, place-value and irregular-reading tables.
@Composable
fun ColumnScope.NumCGroupContent(
    state: RefNavState,
    palette: DictPalette,
    surface: Color,
    blue: Color,
    onSpeak: (String, String, String) -> Unit,
    ink: Color,
    muted: Color,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp)) {
        NumCInput(
            value = state.numInput,
            onValueChange = { setNumInput(state, it) },
            palette = palette,
            hint = tr("For example, 304", "Например, 304"),
            numeric = true,
        )
        // A blank field falls back to 304, so only text that JpNumbers.parse rejects yields null
        // and shows the error line instead of the forms.
        val n = if (state.numInput.isBlank()) 304L else JpNumbers.parse(state.numInput)
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 7.dp)
                .clip(RoundedCornerShape(6.dp)).background(surface)
                .padding(horizontal = 9.dp, vertical = 7.dp),
        ) {
            if (n == null) {
                Text(tr("Digits only, up to 16 places (9999兆…).", "Только цифры, не более 16 (до 9999兆…)."),
                    color = errorTextColor(), fontSize = 12.sp)
            } else {
                // Each form is computed once per recomposition, so the click handlers receive the
                // same strings that are displayed.
                val k = JpNumbers.kanji(n)
                val k2 = JpNumbers.kana(n)
                val mix = JpNumbers.mixed(n)
                Text(mix, color = blue, fontSize = 12.sp)
                Text(
                    text = k, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 26.sp, modifier = Modifier.clickable { pickWritten(onSpeak, k, k2) },
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the reading take the leftover width, which keeps the speak
                    // button at the row's right edge even when the reading wraps.
                    Text(k2, color = ink, fontSize = 14.sp, lineHeight = 19.sp, modifier = Modifier.weight(1f))
                    SpeakButton(k2, muted, 22.dp)
                }
            }
        }

        NumCSubhead(tr("Digits", "Цифры"))
        NumCHeader(listOf(tr("No.", "Число"), tr("Written", "Запись"), tr("Reading", "Чтение")))
        JpNumbers.digits.forEachIndexed { i, (d, k, reads) ->
            NumCRow(listOf(d, k, reads.joinToString(" · ")), i, 1, onSpeak = { pickDigitRow(reads, onSpeak, k) })
        }

        NumCSubhead(tr("Place values", "Разряды"))
        NumCHeader(listOf(tr("Written", "Запись"), tr("Reading", "Чтение"), tr("Value", "Значение")))
        // Each unit entry is destructured as written form, reading and value, and the row shows
        // them in that order.
        JpNumbers.units.forEachIndexed { i, (k, r, v) ->
            NumCRow(listOf(k, r, v), i, 0, onSpeak = { pickUnitRow(r, onSpeak, k) })
        }

        NumCSubhead(tr("Irregular readings", "Неправильные чтения"))
        NumCHeader(listOf(tr("No.", "Число"), tr("Written", "Запись"), tr("Reading", "Чтение")))
        // Each irregular entry stores only the value and its reading; the digit and kanji columns
        // are derived from the value, so they use the same conversion as the input card above.
        JpNumbers.irregular.forEachIndexed { i, (v, k) ->
            NumCRow(listOf(JpNumbers.mixed(v), JpNumbers.kanji(v), k), i, 1, 2,
                onSpeak = { pickIrregularRow(k, onSpeak, JpNumbers.kanji(v)) })
        }

    }
}
