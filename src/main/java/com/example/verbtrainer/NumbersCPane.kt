/*
 * Builds a scrollable reference page of Japanese numbers. It has an intro card, a live number
 * converter with digit, place-value and irregular-reading tables, a year-to-era converter with an
 * era table, a calendar of months, days and weekdays, and a list of notes. NumbersCPane resolves
 * the colours once and passes them down as parameters. Each section is wrapped in NumCGroup and
 * built from the shared NumCHeader, NumCRow, NumCCell and NumCSubhead helpers. Both text inputs
 * live on RefNavState, so editing a field recomposes the section that reads it. Every tappable
 * form ends in speech through JapaneseTts, and most taps also open a card through the onWordTap
 * callback from WordMiniCardHost.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar

// The screen reads the theme palette and menu style, derives its colours, and lays
// out a lazy column of numbers sections.
@Composable
fun NumbersCPane(
    vm: QuizViewModel,
    ru: Boolean,
    nav: RefNavState,
    // hoisted list state; its scroll bounds also drive the scroll fade
    listState: LazyListState,
) {
    val theme = LocalAppTheme.current
    val dictPal = dictPalette(theme)
    // When dictPalette returns null for the current theme, every derived colour falls back to the
    // matching MaterialTheme colour-scheme slot.
    val onSurface = dictPal?.cardText ?: MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = dictPal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The accent lives on the active MenuStyle, not in the palette.
    val accent = LocalMenuStyle.current.accent
    val ruleC = dictPal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val cardBg = dictPal?.cardBg ?: MaterialTheme.colorScheme.surface
    // ruleStrong mixes the card background 35% of the way toward the border colour, and ruleFaint
    // mixes it 12% of the way. ruleStrong fills the intro card; ruleFaint shades the converter
    // result boxes.
    val ruleStrong = lerp(cardBg, ruleC, 0.35f)
    val ruleFaint = lerp(cardBg, ruleC, 0.12f)
    val screenBg = dictPal?.screenBg ?: MaterialTheme.colorScheme.background
    // The current calendar year, read once and passed to the eras section.
    val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }

    // WordMiniCardHost supplies onWordTap, which takes (written, number, reading). All sections in
    // the list call it with 0 as the number.
    WordMiniCardHost(vm, dictPal) { onWordTap ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().background(screenBg).dictionaryScrollFade(
                listState.canScrollBackward, listState.canScrollForward,
            ),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 16.dp),
        ) {
            // ── Intro ──
            item(key = "numbers-intro") { NumbersIntroCard(ruleStrong, ruleC, onSurface) }

            // ── Main numbers section ──
            item(key = "numbers-main") { NumbersGroupItem(nav, dictPal, ruleFaint, onSurfaceVariant, { w, kana, _ -> JapaneseTts.speak(kana); onWordTap(w, 0, kana) }, onSurface, accent) }

            // ── Eras ──
            item(key = "numbers-eras") { numbersErasItem(nav, dictPal, currentYear, ruleFaint, onSurface, onSurfaceVariant, accent, onWordTap) }

            // ── Calendar ──
            item(key = "numbers-calendar") { numbersCalendarItem(onSurfaceVariant, onWordTap, ru) }

            // ── Closing notes ──
            item(key = "numbers-notes") { WorthKnowingItem(accent, onSurface) }
        }
    }
}

// Intro card explaining how large numbers are grouped by four digits.
@Composable
fun LazyItemScope.NumbersIntroCard(
    backgroundColor: Color,
    borderColor: Color,
    textColor: Color
) {
    // Clipping to the rounded shape comes before the background, so the fill follows the corners.
    // The border is drawn with the same 8dp shape so it lines up with the clip.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // tr takes the English text first and the Russian text second; every bilingual string in
        // these sections uses that order.
        JustifiedText(
            tr(
                "Japanese large numbers are grouped by FOUR digits: 万 is 10,000, 億 is 100 million, and 兆 is a trillion. A million is 百万; 12,345,678 is written 1234万5678.",
                "В японском большие числа делятся по ЧЕТЫРЕ разряда: 万 – 10 000, 億 – 100 миллионов, 兆 – триллион. Поэтому миллион – 百万, а 12 345 678 записывают как 1234万5678."
            ),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            color = textColor
        )
    }
}

// "Number" group: how numbers are written and spoken.
@Composable
fun LazyItemScope.NumbersGroupItem(
    state: RefNavState,
    palette: DictPalette?,
    backgroundColor: Color,
    borderColor: Color,
    onSpeak: (String, String, String) -> Unit,
    textColor: Color,
    secondaryColor: Color
) {
    // The header shows the title and a short detail line, and NumCGroupContent supplies the body.
    NumCGroup(tr("Number", "Число"), tr("written and spoken", "запись и чтение")) {
        // Parameters are passed by position. The pane's faint rule colour becomes surface,
        // onSurfaceVariant becomes blue, and the accent becomes muted. The blue and muted names
        // inside NumCGroupContent therefore hold those colours.
        NumCGroupContent(state, palette, backgroundColor, borderColor, onSpeak, textColor, secondaryColor)
    }
}

// Number input with the written and read forms of the entered value (304 when blank),
// followed by the digit, place-value and irregular-reading tables.
@Composable
fun ColumnScope.NumCGroupContent(
    state: RefNavState,
    palette: DictPalette?,
    surface: Color,
    blue: Color,
    onSpeak: (String, String, String) -> Unit,
    ink: Color,
    muted: Color,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp)) {
        // The raw text is stored on the shared nav state with no filtering. Validation happens
        // only when the value is parsed below.
        NumCInput(
            value = state.numInput,
            onChange = { setNumInput(state, it) },
            pal = palette,
            placeholder = tr("For example, 304", "Например, 304"),
            digitsOnly = true,
        )
        // A blank field shows the sample value 304 rather than an empty result. Any other text
        // goes through JpNumbers.parse, where a null result means the input was rejected.
        val n = if (state.numInput.isBlank()) 304L else JpNumbers.parse(state.numInput)
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 7.dp)
                .clip(RoundedCornerShape(6.dp)).background(surface)
                .padding(horizontal = 9.dp, vertical = 7.dp),
        ) {
            // A rejected input replaces the whole result box with the error line, so the three
            // renderings below are drawn only for a parsed value.
            if (n == null) {
                Text(tr("Digits only, up to 16 places (9999兆…).", "Только цифры, не более 16 (до 9999兆…)."),
                    color = errorTextColor(), fontSize = 12.sp)
            } else {
                // k is the written form and k2 is the reading of the same number. They are passed
                // together to pickWritten and the speak button.
                val k = JpNumbers.kanji(n)
                val k2 = JpNumbers.kana(n)
                val mix = JpNumbers.mixed(n)
                // The mixed rendering of digits and unit characters is drawn in the colour
                // received as blue, which is the pane's onSurfaceVariant.
                Text(mix, color = blue, fontSize = 12.sp)
                // Tapping the written form sends (k, k2, "") to onSpeak. The pane's lambda speaks
                // k2 and opens a card for k with k2 as its reading.
                Text(
                    text = k, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 26.sp, modifier = Modifier.clickable { pickWritten(onSpeak, k, k2) },
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the reading take all free width, which pushes the speak
                    // button to the right edge.
                    Text(k2, color = ink, fontSize = 14.sp, lineHeight = 19.sp, modifier = Modifier.weight(1f))
                    SpeakButton(k2, muted, 22.dp)
                }
            }
        }

        NumCSubhead(tr("Digits", "Цифры"))
        NumCHeader(listOf(tr("No.", "Число"), tr("Written", "Запись"), tr("Reading", "Чтение")))
        // Each digit entry destructures into the digit, its written form and a list of readings.
        // The readings are joined with a middle dot, and primary column 1 highlights the written
        // form.
        JpNumbers.digits.forEachIndexed { i, (d, k, reads) ->
            NumCRow(listOf(d, k, reads.joinToString(" · ")), i, 1, onClick = { pickDigitRow(reads, onSpeak, k) })
        }

        NumCSubhead(tr("Place values", "Разряды"))
        NumCHeader(listOf(tr("Written", "Запись"), tr("Reading", "Чтение"), tr("Value", "Значение")))
        // Place-value rows use primary column 0, so the written unit is the large, bold column.
        JpNumbers.units.forEachIndexed { i, (k, r, v) ->
            NumCRow(listOf(k, r, v), i, 0, onClick = { pickUnitRow(r, onSpeak, k) })
        }

        NumCSubhead(tr("Irregular readings", "Неправильные чтения"))
        NumCHeader(listOf(tr("No.", "Число"), tr("Written", "Запись"), tr("Reading", "Чтение")))
        // Irregular entries hold a number and its reading. The first two columns are derived from
        // the number, so column 1 is emphasised as primary and column 2, the reading, is coloured
        // with the accent.
        JpNumbers.irregular.forEachIndexed { i, (v, k) ->
            NumCRow(listOf(JpNumbers.mixed(v), JpNumbers.kanji(v), k), i, 1, 2,
                onClick = { pickIrregularRow(k, onSpeak, JpNumbers.kanji(v)) })
        }

    }
}

/**
 * The era field keeps at most the first 16 characters of each edit. A 20-character paste is cut to
 * 16 before it reaches the state.
 */
private fun RefNavState.eraInputChanged(per: String) {
    eraInput = per.take(16)
}

/**
 * The era's reading and the year's reading are joined and spoken as one phrase. The row that uses
 * this speaks only and opens no card.
 */
private fun speakEraYear(era: JpNumbers.Era, y: Int) {
    JapaneseTts.speak(era.kana + JpNumbers.eraYearKana(y))
}

/**
 * A tapped era is spoken and then opened as a card with its kanji, the number 0 and its reading.
 */
private fun eraClicked(era: JpNumbers.Era, onOpenConjugation: (String, Int, String) -> Unit) {
    JapaneseTts.speak(era.kana)
    onOpenConjugation(era.kanji, 0, era.kana)
}

// ---- Calendar ---------------------------------------------------

@Composable
private fun LazyItemScope.numbersCalendarItem(noteColor: Color, onOpenConjugation: (String, Int, String) -> Unit, ru: Boolean) {
    NumCGroup(tr("Calendar", "Календарь"), tr("months and days", "месяцы и дни")) {
        NumCSubhead(tr("Months", "Месяцы"), true)
        // Twelve months split into chunks of three give four full rows, so no padding is needed
        // here.
        for (chunk in (1..12).chunked(3)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (mo in chunk) {
                    val kanji = JpNumbers.kanji(mo.toLong()) + "月"
                    // The month reading comes from JpNumbers and is not built from the kanji.
                    // monthIrregular decides whether the cell is coloured with the accent.
                    val kana = JpNumbers.monthReading(mo)
                    // weight(1f) gives each of the three cells a third of the row width.
                    NumCCell(kanji, kana, JpNumbers.monthIrregular(mo), Modifier.weight(1f)) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
                }
            }
        }
        NumCSubhead(tr("Days of the month", "Числа месяца"))
        // Thirty-one days in chunks of three give ten full rows and a last row that holds only day
        // 31.
        for (chunk in (1..31).chunked(3)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (d in chunk) {
                    val kanji = JpNumbers.kanji(d.toLong()) + "日"
                    val kana = JpNumbers.dayReading(d)
                    NumCCell(kanji, kana, JpNumbers.dayIrregular(d), Modifier.weight(1f)) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
                }
                // Pad the last, shorter row so its cells keep the same width
                repeat(3 - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // The legend explains the accent colour that NumCCell uses for irregular readings.
        Text(tr("Colored readings do not follow the regular rule.", "Цветом – чтения, которые не получаются по обычному правилу."),
            Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = noteColor, fontSize = 11.sp, lineHeight = 14.sp)
        NumCSubhead(tr("Days of the week", "Дни недели"))
        // Each weekday destructures into its kanji, its reading and a pair of translations.
        for ((i, day) in JpNumbers.weekdays.withIndex()) {
            val (kanji, kana, trVal) = day
            // When ru is true, the first element of the pair is shown; otherwise the second
            // element is shown.
            val rus = if (ru) trVal.first else trVal.second
            // Primary column 0 emphasises the kanji. The trailing lambda is the row's onClick; it
            // speaks the reading and opens the weekday as a card.
            NumCRow(listOf(kanji, kana, rus), i, 0) { JapaneseTts.speak(kana); onOpenConjugation(kanji, 0, kana) }
        }
    }
}

/**
 * Closing card of short notes, each in both languages and each marked with a bar in barColor on
 * its left edge.
 */
@Composable
fun LazyItemScope.WorthKnowingItem(barColor: Color, textColor: Color) {
    // No detail is given, so NumCGroup draws only the title in the header.
    NumCGroup(tr("Worth knowing", "Стоит знать")) {
        val notes = listOf(
            tr("4, 7 and 9 have two readings. \u3088\u3093, \u306a\u306a and \u304d\u3085\u3046 are usual in counting; \u3057, \u3057\u3061 and \u304f occur in \u56db\u6708, \u4e03\u6642 and \u4e5d\u6642.",
                "У 4, 7 и 9 по два чтения. В счёте обычны \u3088\u3093, \u306a\u306a и \u304d\u3085\u3046; в устойчивых словах встречаются \u3057, \u3057\u3061 и \u304f: \u56db\u6708, \u4e03\u6642, \u4e5d\u6642."),
            tr("0 is \u30bc\u30ed in everyday speech and \u308c\u3044 in formal speech; in phone numbers it can also be \u307e\u308b.",
                "0 – ゼロ в быту и れい в официальной речи. В телефонных номерах его также читают まる."),
            tr("\u767e and \u5343 take no 'one': \u3072\u3083\u304f, \u305b\u3093. From \u4e07 upward it is needed: \u4e00\u4e07, \u4e00\u5104.",
                "百 и 千 произносятся без «одного»: ひゃく, せん. Перед 万 и выше единица нужна: 一万, 一億."),
            tr("20 years old is \u306f\u305f\u3061, but the 20th day is \u306f\u3064\u304b.",
                "20 лет – はたち, а двадцатое число – はつか."),
            tr("The first year of an era is \u5143\u5e74 \u304c\u3093\u306d\u3093, not \u4e00\u5e74.",
                "Первый год эпохи – 元年 がんねん, а не 一年."))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start
        ) {
            notes.forEach { note ->
                // Each note gets a thin bar along its left edge.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .drawBehind { drawRect(barColor, size = androidx.compose.ui.geometry.Size(2.dp.toPx(), size.height)) }
                    .padding(start = 9.dp),
                    contentAlignment = Alignment.TopStart) {
                    JustifiedText(
                        text = note,
                        fontSize = 12.sp,
                        color = textColor,
                        lineHeight = 17.sp)
                }
            }
        }
    }
}

// The header row of column labels and the tappable data row that highlights
// the primary and accent columns.

@Composable
private fun NumCHeader(columns: List<String>) {
    // The header looks up the palette itself instead of taking colours as parameters, so it always
    // matches the current theme.
    val dp = dictPalette(LocalAppTheme.current)
    val variantColor = dp?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each label takes weight(1f), as each NumCRow column does. With the same number of
        // columns, the labels line up over the data.
        columns.forEach { h ->
            Text(
                text = h,
                modifier = Modifier.weight(1f),
                color = variantColor,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
            )
        }
    }
}

/**
 * Draws one tappable table row. A divider sits above each row, and odd values of groupIndex get a
 * faint tint. primaryCol is drawn large and bold, and accentCol is drawn in the accent colour. The
 * default accentCol of -1 matches no column index.
 */
@Composable
private fun NumCRow(
    columns: List<String>,
    groupIndex: Int,
    primaryCol: Int,
    accentCol: Int = -1,
    onClick: () -> Unit,
) {
    val dp = dictPalette(LocalAppTheme.current)
    val cardBg = dp?.cardBg ?: MaterialTheme.colorScheme.surface
    val rowSeparator = dp?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val cardText = dp?.cardText ?: MaterialTheme.colorScheme.onSurface
    val cardText2 = dp?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val accent = LocalMenuStyle.current.accent
    HorizontalDivider(thickness = 1.dp, color = rowSeparator)
    // Odd rows get a slightly tinted background.
    val bg = if (groupIndex % 2 == 1) lerp(cardBg, rowSeparator, 0.12f) else cardBg
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .clickable(onClick = onClick)
            .heightIn(min = 32.dp)
            .padding(horizontal = 4.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        columns.forEachIndexed { c, text ->
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = when {
                    // The accent check comes first, so a column that is both accentCol and
                    // primaryCol takes the accent colour.
                    c == accentCol -> accent
                    c == primaryCol -> cardText
                    else          -> cardText2
                },
                fontSize = when {
                    // The primary check comes before the last-column check. In a digit row with
                    // primaryCol 1, the columns get 13sp, 16sp and 12sp; a primary last column
                    // would still get 16sp.
                    c == primaryCol           -> 16.sp
                    c == columns.lastIndex    -> 12.sp   // last column smaller
                    else                      -> 13.sp
                },
                fontWeight = if (c == primaryCol) FontWeight.SemiBold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = if (c == primaryCol) 19.sp else 15.sp,
            )
        }
    }
}

// ── クラシックの数表セル（1セル：漢字は上、仮名は下の段） ──────────────────
// 不規則な読みのセルはアクセント色で表示する。
@Composable
private fun NumCCell(
    kanji: String,
    kana: String,
    irregular: Boolean,
    modifier: Modifier,
    onTap: () -> Unit
) {
    // The cell draws its own bottom grid line. Irregular readings colour both lines of text with
    // the menu style's accent.
    val palette = dictPalette(LocalAppTheme.current)
    val ink = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val ink2 = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val line = palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val style = LocalMenuStyle.current
    // 格子線はセルの下端にだけ引く。
    val bottom: DrawScope.() -> Unit = remember(line) {
        {
            val sw = 1.dp.toPx()
            // The line's centre is placed half a stroke above the bottom edge, so the full 1dp
            // stroke stays inside the cell's bounds.
            val y = size.height - sw / 2f
            drawLine(line, Offset(0f, y), Offset(size.width, y), sw)
        }
    }
    // The caller's modifier, usually a weight, comes first. The line is drawn behind the whole
    // cell, and the 48dp minimum height keeps the tap target usable.
    Column(
        modifier.drawBehind(bottom).clickable(onClick = onTap).heightIn(min = 48.dp)
            .padding(horizontal = 2.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 仮名が7字を超えるときは10sp、それ以外は11sp。
        Text(kanji, color = if (irregular) style.accent else ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
        // maxLines = 1 keeps each cell on a single line of reading, and the smaller font for
        // longer readings keeps more of them within that line.
        Text(kana, color = if (irregular) style.accent else ink2,
            fontSize = if (kana.length > 7) 10.sp else 11.sp, lineHeight = 14.sp, maxLines = 1)
    }
}

/** Single-line outlined input with a clear button; [digitsOnly] switches to the number keyboard. */
@Composable
private fun NumCInput(
    value: String,
    onChange: (String) -> Unit,
    pal: DictPalette?,
    placeholder: String,
    digitsOnly: Boolean,
) {
    // Caret-colored input.
    val interaction = rememberCaret(value)
    // The field shows one line, and its cursor colour and interaction source come from
    // rememberCaret.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
        placeholder = { Text(placeholder, color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // The clear button appears only while there is text, and it routes through
                // onChange, so the caller's state update also handles clearing.
                IconButton(onClick = { onChange("") }) {
                    Icon(Icons.Default.Clear, tr("Clear", "Очистить"), tint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = if (digitsOnly) KeyboardType.Number else KeyboardType.Text),
        singleLine = true,
        interactionSource = interaction.source,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = pal?.cardBg ?: MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = pal?.cardBg ?: MaterialTheme.colorScheme.surface,
            cursorColor = interaction.color,
            focusedBorderColor = LocalMenuStyle.current.accent,
            unfocusedBorderColor = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant,
        ),
    )
}

/**
 * Year-and-era converter followed by the era table. The text in state.eraInput decides which
 * result branch is shown: a parsed era with its year, the era or eras for a Western year, a range
 * message, or a prompt.
 */
@Composable
fun ColumnScope.NumbersCPaneEraContent(
    state: RefNavState,
    palette: DictPalette?,
    defaultYear: Int,
    fill: Color,
    tone: Color,
    edge: Color,
    accent: Color,
    onLookup: (String, String, String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp)) {
        // Keyed on state, the same callback is reused across recompositions until a different nav
        // state is passed in.
        val editToField = remember(state) {
            { s: String -> state.eraInputChanged(s) }
        }
        NumCInput(state.eraInput, editToField, palette, "2026, 令和8, R8, Heisei 31…", false)
        val q = state.eraInput.trim()
        // The era parser runs first on any non-empty input. A non-null result here wins over
        // reading the text as a plain year.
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
                // The era form is drawn with the tone colour, the Western year with the accent
                // colour, and the reading with the edge colour.
                single != null -> {
                    val (era, yr) = single
                    // fromEra converts the era and year into a Western year. It runs even when the
                    // year lies past the era's end.
                    val n = JpNumbers.fromEra(era, yr)
                    Text(era.kanji + JpNumbers.eraYearKanji(yr), color = tone, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(era.kana + JpNumbers.eraYearKana(yr), color = edge, fontSize = 12.sp)
                    Text(
                        tr("= year $n", "= $n год"),
                        color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                    // A year beyond the era's span still shows the converted year, followed by a
                    // line naming the era's end year.
                    if (!JpNumbers.inEra(era, yr))
                        Text(
                            tr("${era.kanji} ended in ${era.end}: this year never existed.",
                                "Эпоха ${era.kanji} закончилась в ${era.end} году."),
                            color = errorTextColor(), fontSize = 12.sp,
                        )
                }
                // Only years from 1868 on are converted. An empty field lands here with the
                // current year.
                startYr != null && startYr >= 1868 -> {
                    // toEra can return more than one era and year pair. Each pair gets its own
                    // tappable row.
                    val list = JpNumbers.toEra(startYr)
                    Text(
                        tr("Year $startYr", "$startYr год"),
                        color = edge, fontSize = 12.sp,
                    )
                    list.forEach { (era, yr) ->
                        val onSend = remember(era, yr) { { speakEraYear(era, yr) } }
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
                    // Two results mean the era changed during that year, so a note explains that
                    // both are correct.
                    if (list.size > 1)
                        Text(
                            text = tr("The era changed during this year; both are correct, depending on the date.", "В этом году сменилась эпоха – верны обе, по дате."),
                            color = edge,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                }
                // A valid year below 1868 reaches this branch. The final else covers text that
                // neither parser accepts and numbers above 9999.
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
    // There are four labels here, and NumCRow below passes four columns, so the header lines up
    // with the data.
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

// Private composables that draw a grouped card with a header row and a subheading row.

@Composable
private fun NumCGroup(title: String, detail: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // Draws a rounded card with a tinted header row, a divider and the caller's content. It
    // resolves its colours from the theme so every group looks the same.
    val ct = LocalAppTheme.current
    val pal = dictPalette(ct)
    val cardBg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val cardBrd = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    // The header background mixes the card colour 35% of the way toward the border colour, which
    // makes it darker than the 12% subheadings.
    val headerBg = lerp(cardBg, cardBrd, 0.35f)
    val subCol =
        pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val shape = RoundedCornerShape(8.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(shape)
            .background(cardBg)
            .border(1.dp, cardBrd, shape)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(headerBg)
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val accent = LocalMenuStyle.current.accent
            // weight(1f) on the title pushes the optional detail text to the right end of the
            // header.
            Text(
                title,
                modifier = Modifier.weight(1f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = accent,
                lineHeight = 16.sp,
            )
            detail?.let { Text(it, fontSize = 11.sp, color = subCol) }
        }
        HorizontalDivider(thickness = 1.dp, color = cardBrd)
        // The content runs in the card's ColumnScope, so children can use Column-only modifiers.
        content()
    }
}

/**
 * Subheading strip tinted 12% toward the border colour. Passing first as true skips the divider
 * above it, which avoids a double line right under the group header's divider. The Months
 * subheading is the one that passes true.
 */
@Composable
private fun NumCSubhead(title: String, first: Boolean = false) {
    val ct = LocalAppTheme.current
    val pal = dictPalette(ct)
    val cardBg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val cardBrd = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    if (!first) HorizontalDivider(thickness = 1.dp, color = cardBrd)
    Text(
        title,
        modifier = Modifier
            .fillMaxWidth()
            .background(lerp(cardBg, cardBrd, 0.12f))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface,
        lineHeight = 15.sp,
    )
}

// ---- Parts the pane calls and no piece declares, written from their callers ----

/** The era group: the year ↔ era converter and the table of eras; a tap on an era speaks and opens it. */
@Composable
private fun LazyItemScope.numbersErasItem(
    nav: RefNavState, pal: DictPalette?, currentYear: Int, fill: Color, tone: Color, edge: Color, accent: Color,
    onWordTap: (String, Int, String?) -> Unit,
) {
    // Wraps the converter and era table in a group card. A tapped row is resolved back to its era
    // by kanji.
    NumCGroup(tr("Eras", "Эпохи"), tr("year and era", "год и эпоха")) {
        NumbersCPaneEraContent(nav, pal, currentYear, fill, tone, edge, accent) { kanji, kana, _ ->
            JpNumbers.eras.firstOrNull { it.kanji == kanji }?.let { eraClicked(it, onWordTap) }
        }
    }
}

/**
 * Writes the raw text to the shared nav state. That triggers recomposition of the converter, which
 * parses the new value.
 */
private fun setNumInput(state: RefNavState, s: String) {
    state.numInput = s
}

// A tapped form of the number or a row of the tables goes on as (written, reading, "").
private fun pickWritten(onSpeak: (String, String, String) -> Unit, written: String, reading: String) = onSpeak(written, reading, "")

/**
 * The first entry of the digit's reading list is sent as the reading.
 */
private fun pickDigitRow(reads: List<String>, onSpeak: (String, String, String) -> Unit, written: String) = onSpeak(written, reads.first(), "")

/**
 * Same shape as pickWritten. The unit's reading becomes the second argument, and the third is left
 * empty.
 */
private fun pickUnitRow(reading: String, onSpeak: (String, String, String) -> Unit, written: String) = onSpeak(written, reading, "")

/**
 * The reading from the irregular entry is sent with the number's kanji form, and the third
 * argument is left empty.
 */
private fun pickIrregularRow(reading: String, onSpeak: (String, String, String) -> Unit, written: String) = onSpeak(written, reading, "")
