/*
 * Renders the header of a dictionary word card and a Japanese example row. CardHeader stacks
 * several parts: the word with frequency dots at its right, the reading with pitch accent, romaji
 * beside alternative forms, the translations, a word note loaded on the IO dispatcher, counter
 * reading shifts, and caller-supplied badges; a close icon is laid over the top-right corner. One
 * TextLayoutResult held in state, written by the word's onTextLayout, feeds three readers: the
 * underline drawing, the tap-to-character lookup and the vertical offset of the frequency dots,
 * all of which do nothing until the first layout pass has run. JpExampleRow picks one of three
 * renderings for an example sentence (tappable, ruby or plain) and places an optional JP tag
 * aligned to the first line.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity

/**
 * The close icon ends an open global preview on the view model when one is showing, and only
 * otherwise calls onClose; with vm null it always calls onClose.
 */
@Composable
fun CardHeader(
    kanji: String,
    hiragana: String,
    romaji: String,
    translationRu: String,
    translationEn: String,
    onClose: () -> Unit,
    onKanjiTap: ((String) -> Unit)? = null,
    level: String? = null,
    pitchAccent: String? = "",
    showPitchAccent: Boolean = true,
    freqRank: Int = 0,
    readingTrailing: (@Composable () -> Unit)? = null,
    vm: QuizViewModel? = null,
    badges: @Composable () -> Unit
) {

    // The returned function is called with the word or the reading on a double tap of either.
    val copy = rememberCopy()
    val dp = LocalAppTheme.current
    val palette = dictPalette(dp)
    // Without a dictionary palette the tap underline falls back to a fixed light colour.
    val lineColor = palette?.kanjiHl ?: Color(0xFFF6E9F9)

    // level (N5/N4/…) – цвет слова по уровню
    val levelColor = if (palette != null && level != null) {
        // A blank level uses the plain card text colour; no palette or a null level gives
        // Color.Unspecified, so the Text uses its default colour.
        if (level.isBlank()) palette.cardText
        else levelColorFor(LocalAppTheme.current, level)
    } else Color.Unspecified

    val theme = LocalAppTheme.current

    // Null until the word has been laid out once; the drawBehind, tap and offset lambdas all read
    // it and bail out or use zero while it is null.
    val kanjiLayout = remember { mutableStateOf<TextLayoutResult?>(null) }

    Box(Modifier.fillMaxWidth()) {

        Column(modifier = Modifier.fillMaxWidth(),horizontalAlignment = Alignment.Start,verticalArrangement = Arrangement.Top) {
// =========================
// Kanji + глобальная частота (точки в правом нижнем углу)
// =========================
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {

                // =========================
                // Слово + точки частоты
                // =========================
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Левая колонка: слово
                    Box(Modifier.weight(1f).padding(end = 30.dp)) {

                        // Keyed on kanji, so a new word starts again in single-line auto-size
                        // mode; once set to true it stays true for that word because onTextLayout
                        // only ORs into it.
                        val wrapExpanded = remember(kanji) { mutableStateOf(false) }

                        // First the word is fitted on one line, stepping down from CARD_WORD_SP to
                        // CARD_WORD_MIN_SP in 0.25sp steps; if it still overflows at the minimum,
                        // onTextLayout switches to wrapped mode with a fixed CARD_WORD_WRAP_SP
                        // size and 1.15em line height.
                        Text(
                            kanji,
                            fontSize = if (wrapExpanded.value) CARD_WORD_WRAP_SP else CARD_WORD_SP,
                            fontWeight = FontWeight.Medium,
                            color = levelColor,
                            maxLines = if (wrapExpanded.value) Int.MAX_VALUE else 1,
                            softWrap = wrapExpanded.value,
                            autoSize = if (wrapExpanded.value) null else TextAutoSize.StepBased(
                                minFontSize = CARD_WORD_MIN_SP,
                                maxFontSize = CARD_WORD_SP,
                                stepSize = 0.25.sp
                            ),
                            lineHeight = if (wrapExpanded.value) 1.15.em else 1.em,
                            modifier = Modifier
                                .drawBehind {
                                    // подчёркиваем строки слова, если по иероглифам можно тапать
                                    val layout = kanjiLayout.value
                                    // The underline marks that characters are tappable, so it is
                                    // drawn only when onKanjiTap is set, once under each laid-out
                                    // line from its left to its right edge.
                                    if (onKanjiTap != null && layout != null) {
                                        for (line in 0 until layout.lineCount) {
                                            val y = layout.getLineBottom(line)
                                            drawLine(
                                                color = lineColor,
                                                start = Offset(layout.getLineLeft(line), y),
                                                end = Offset(layout.getLineRight(line), y),
                                                strokeWidth = 1.dp.toPx()
                                            )
                                        }
                                    }
                                }
                                .pointerInput(kanji) {
                                    // Keyed on kanji so the gesture handler, which captures kanji,
                                    // restarts when the word changes.
                                    detectTapGestures(
                                        onDoubleTap = { copy(kanji) },
                                        onTap = onTap@{ pos ->
                                            if (onKanjiTap == null) return@onTap
                                            val layout = kanjiLayout.value ?: return@onTap
                                            val raw = charIndexAt(layout, pos) ?: return@onTap
                                            // The hit-test index is clamped into the string so a
                                            // tap past the last glyph resolves to the last
                                            // character.
                                            val idx = raw.coerceIn(0, kanji.length - 1)

                                            fun isKanji(c: Char): Boolean = isIdeograph(c)

                                            // ближайший иероглиф к точке касания
                                            val safeIdx = if (isKanji(kanji[idx])) idx else {
                                                // Searches outward from the tapped index, checking
                                                // distance 1, then 2, and so on, with the left side
                                                // tried before the right at each distance; for
                                                // example, if index 3 is not an ideograph but 2 and
                                                // 4 both are, index 2 wins, and if no character is
                                                // an ideograph, -1 makes the tap a no-op.
                                                var offset = -1
                                                for (i in 1 until kanji.length) {
                                                    val l = idx - i
                                                    val r = idx + i
                                                    if (l >= 0 && isKanji(kanji[l])) { offset = l; break }
                                                    if (r < kanji.length && isKanji(kanji[r])) { offset = r; break }
                                                }
                                                offset
                                            }.takeIf { it >= 0 } ?: return@onTap

                                            // The callback always receives exactly one character,
                                            // never the whole word.
                                            onKanjiTap(kanji[safeIdx].toString())
                                        }
                                    )
                                },
                            onTextLayout = { r ->
                                kanjiLayout.value = r
                                wrapExpanded.value = wrapExpanded.value || r.hasVisualOverflow
                            }
                        )
                    }

                    // Shifts the dots up by the gap between the layout bottom and the last line's
                    // baseline, so they sit on that baseline; for example, a height of 40px and a
                    // baseline at 32px gives an offset of -8px.
                    FreqDotsCorner(freqRank, modifier = Modifier.align(Alignment.Bottom).offset {
                        // точки на уровне базовой линии последней строки слова
                        val layout = kanjiLayout.value
                        if (layout == null) IntOffset.Zero
                        else IntOffset(0, -(layout.size.height - layout.getLineBaseline(layout.lineCount - 1)).toInt())
                    })
                }

                // With a blank reading, only the trailing slot is shown, without a Row or spacer.
                if (hiragana.isNotBlank()) {
                    val kanaColor = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant

                    // Double-tapping the reading copies the hiragana; the pointerInput key
                    // restarts the handler when the reading changes.
                    val readingModifier = Modifier
                        .padding(top = 2.dp)
                        .pointerInput(hiragana) {
                            detectTapGestures(onDoubleTap = { copy(hiragana) })
                        }

                    // Wrapped in a lambda so the same reading label can be emitted either inside
                    // the Row or on its own.
                    val reading = @Composable {
                        PitchAccentInlineLabel(
                            pitchAccent = pitchAccent,
                            baseText = hiragana,
                            baseTextSp = 12.sp,
                            textColor = kanaColor,
                            enabled = showPitchAccent,
                            modifier = readingModifier
                        )
                    }

                    // The weighted spacer pushes the trailing content to the right edge while the
                    // reading keeps its natural width on the left.
                    if (readingTrailing != null) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            reading()

                            Spacer(Modifier.weight(1f))

                            readingTrailing()
                        }
                    } else {
                        reading()
                    }
                } else {
                    // гираганы нет — только хвост строки чтения
                    readingTrailing?.invoke()
                }

// =========================
// Romaji (слева) + альтернативные формы (справа)
// =========================
                if (romaji.isNotBlank() || kanji.isNotBlank()) {
                    // The row appears when either romaji or kanji is non-blank; the spacer keeps
                    // AltFormsLine on the right even when no romaji text is shown.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        if (romaji.isNotBlank()) {
                            val cardText2 =
                                palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
                            Text(
                                romaji,
                                fontSize = 12.sp,
                                lineHeight = 14.sp,
                                color = cardText2.copy(alpha = 0.70f)
                            )
                        }

                        // строка альтернатив справа с тем же правым краем
                        Spacer(Modifier.weight(1f))
                        // Receives the same tap callback as the main word, so taps in the
                        // alternative forms follow the same path.
                        AltFormsLine(
                            kanji,
                            hiragana,
                            onKanjiTap
                        )
                    }
                }

                Spacer(Modifier.height(6.dp))

                // =========================
                // Перевод
                // =========================
                if (translationRu.isNotBlank() || translationEn.isNotBlank()) {

                    // Both translations share one line, each limited to one line with an ellipsis;
                    // the Russian text comes first and the English follows in italics at 80%
                    // alpha.
                    TranslationAccentBox {
                        val cardText2 =
                            dictPalette(LocalAppTheme.current)?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                translationRu,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 13.sp,
                                lineHeight = 1.2.em,
                                color = cardText2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.testTag("tr:word.ru")
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                translationEn,
                                fontStyle = FontStyle.Italic,
                                fontSize = 13.sp,
                                lineHeight = 1.2.em,
                                color = cardText2.copy(alpha = 0.8f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.testTag("tr:word.en")
                            )
                        }
                    }
                }

                // =====================================================================================
                // Слово: пояснение (WordNote) по ключам kanji/hiragana
                // =====================================================================================
                val context = LocalContext.current

                // Keyed on both kanji and hiragana, so the load restarts whenever either changes;
                // the value is null until loadWordNote finishes off the main thread, and the note
                // block stays hidden until then.
                val wordNoteState = produceState<WordNote?>(
                    initialValue = null,
                    key1 = kanji,
                    key2 = hiragana
                ) {
                    value = withContext(Dispatchers.IO) {
                        loadWordNote(context, kanji, hiragana)
                    }
                }

                val wordNote = wordNoteState.value
                if (wordNote != null) {
                    // The note follows the UI language: RU shows the Russian text, and any other
                    // language shows the English one; a blank text for that language shows
                    // nothing.
                    val localizedWordNote = if (LocalStrings.current.lang == AppLanguage.RU) wordNote.ru else wordNote.en
                    if (localizedWordNote.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        WordNoteLine(text = localizedWordNote, vm = vm)
                    }
                }

// =========================
// Счётчик: показываем сдвиг чтения, если он есть
// =========================
                val shiftsJaState = produceState<String?>(
                    initialValue = null,
                    key1 = kanji,
                    key2 = vm
                ) {
                    // Keyed on kanji and vm; with no view model the value stays null and the
                    // counter block never appears.
                    value = vm?.counterReadingFor(kanji)
                }

                val shiftsJa = shiftsJaState.value
                // A counter reading is kept only if Counters has a non-empty shift list or a note
                // for this exact kanji; otherwise it is dropped and the block is skipped.
                val shiftsJa2 = shiftsJa?.takeIf { _ ->
                    val hasShifts = Counters.readingShifts[kanji]?.isNotEmpty() == true
                    val hasNote = Counters.notes[kanji] != null
                    hasShifts || hasNote
                }

                // The divider and the block are emitted together, so the divider never appears on
                // its own.
                if (shiftsJa2 != null) {
                    Spacer(Modifier.height(8.dp))
                    CardInsertDivider()
                    CounterShiftsBlock(
                        kanji = kanji,
                        shiftsJa = shiftsJa2
                    )
                }

            }

            // The badges always come last, below every optional block, whatever else was shown.
            Spacer(Modifier.height(8.dp))
            badges()
        }

        // Laid over the Column inside the outer Box at TopEnd; the 30dp end padding on the word
        // keeps long words clear of this 22dp icon.
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = tr("Close", "Закрыть"),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(22.dp)
                .clickable { if (vm?.globalPreviewText?.value != null) vm.closeGlobalPreview() else onClose() },
            tint = palette?.cardText2 ?:  MaterialTheme.colorScheme.onSurfaceVariant,
        )

    }
}

/**
 * With onWordTap set, the sentence is tappable; when hasFuri is true, furi is used as the text and
 * must be non-null.
 */
@Composable
fun JpExampleRow(
    hasFuri: Boolean,
    jp: String,
    furi: String?,
    pal: DictPalette?,
    onWordTap: ((String, Int, String?) -> Unit)?,
    onSpeak: (() -> Unit)? = null,
    speaking: Boolean = false,
    showTag: Boolean = true,
    emphasize: String? = null,
) {
    // パレット未指定時はテーマの onSurface と popAccent を使う。
    val cardInk = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
    // When no palette is given, the tag uses the pop accent and the text uses the theme's
    // onSurface.
    val jpTagTint = pal?.jpTag ?: popAccent()
    // ルビ付き/タップ可能な行では JP タグを 1 行目の高さに中央揃えする。
    val needsRowSlot = hasFuri || onWordTap != null
    // ルビ付き行の 1 行目の高さ(22.4sp)を dp に換算したもの。
    val jpTextDp = with(LocalDensity.current) { 22.4f.sp.toDp() }
    // Top alignment lets the boxed JP tag line up with the first text line; the plain branch
    // overrides this with baseline alignment.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        if (showTag) {
            // Ruby and tappable text have a taller first line, so the tag is centred in a box as
            // tall as 22.4sp converted to dp; plain text instead aligns the tag by baseline with
            // the sentence.
            if (needsRowSlot) {
                Box(
                    modifier = Modifier.height(jpTextDp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "JP",
                        modifier = Modifier.width(22.dp).offset(x = JP_TAG_NUDGE),
                        color = jpTagTint,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        style = BADGE_TEXT_STYLE,
                    )
                }
            } else {
                Text(
                    text = "JP",
                    modifier = Modifier.alignByBaseline().width(22.dp).offset(x = JP_TAG_NUDGE),
                    color = jpTagTint,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp,
                )
            }
        }
        // Tappable text takes priority over ruby, and ruby over plain text; the speak button is
        // added only in the tappable branch and only when onSpeak is non-null.
        if (onWordTap != null) {
            TappableJapaneseText(
                text = if (hasFuri) furi!! else jp,
                baseSize = 14.sp,
                color = cardInk,
                onWordTap = onWordTap,
                emphasize = emphasize,
                modifier = Modifier.weight(1f),
                trailing = if (onSpeak == null) null else {
                    { JpSpeakTrailing(speaking, jpTagTint, onClick = onSpeak) }
                },
            )
        } else if (hasFuri) {
            // The ruby text takes the remaining width so the tag keeps its fixed 22dp column.
            VqRubyText(furi!!, 14.sp, cardInk, modifier = Modifier.weight(1f))
        } else {
            // alignByBaseline matches the tag's own alignByBaseline, so the two sit on a shared
            // baseline at the same 18sp line height.
            Text(
                text = jp,
                modifier = Modifier.alignByBaseline(),
                color = cardInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
                style = wrapStyle("ja"),
            )
        }
    }
}

/**
 * A small horizontal shift applied to the JP tag in both the boxed and the baseline-aligned
 * branch.
 */
private val JP_TAG_NUDGE = 0.7f.dp
