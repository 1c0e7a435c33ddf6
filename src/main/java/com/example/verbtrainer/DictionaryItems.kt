package com.example.verbtrainer

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val DICT_MEANING_FULL_WIDTH = true
// Extra drop for a meaning that fits on a single line.
private val DICT_MEANING_SINGLELINE_DROP = 3.dp

// Number of readings shown before the rest are folded away.
private const val DICT_FOLD_READINGS_SHOWN = 4
// Font size of the headword in the word header.
private val DICT_WORD_FONT = 22.sp
// Line height of the word header text.
private val DICT_WORD_LINE = 26.sp
// Fraction of the headword font size, measured up from the first baseline, that is
// reported as the word's visual centre.
const val DICT_WORD_OPTICAL_CENTER = 0.38f
// Gap between the word block and the frequency dots.
private val DICT_FREQ_GAP = 8.dp
// ── Frequency dots ──────────────────────────────────────────────────────
const val FREQ_DOTS_TOTAL = 5
private val FREQ_DOT_SIZE = 5.dp
// Alpha of an unlit dot.
const val FREQ_DOT_OFF_ALPHA = 0.22f
private val FREQ_DOT_GAP = 3.dp
private val FREQ_CORNER_PAD_H = 3.dp
private val FREQ_CORNER_PAD_V = 5.dp

private val CARD_WORD_SP = 34.sp
private val CARD_WORD_MIN_SP = 17.sp
private val CARD_WORD_WRAP_SP = 22.sp

// ── Kanji plate ─────────────────────────────────────────────────────────
const val KANJI_INK_BELOW_BASE = 0.08200002f
private const val KANJI_PLATE_FEATHER = 0.3f
private const val KANJI_PLATE_FEATHER_OUT = 0.3f
private const val KANJI_PLATE_STEPS = 12
private const val KANJI_PLATE_SIDE = 0.05f
private const val KANJI_PLATE_RADIUS = 0.13f
private const val KANJI_PLATE_INK_TOP = 0.835f
private const val KANJI_PLATE_INK_H = 0.917f
const val KANJI_PLATE_ALPHA = 0.75f
private val KANJI_PLATE_VPAD = 1.dp

private val ALT_FORM_FONT = 16.sp

// Headword with its reading: the reading follows on the same line unless it would be
// split across lines, in which case it is moved onto its own line once.
@Composable
private fun DictWordHeader(
    word: String,
    reading: String,
    onSingleLine: ((Boolean) -> Unit)? = null,
    onWordCenter: ((Float) -> Unit)? = null,
) {
    // Keyed on word and reading, so a new entry measures again from the same-line layout.
    var wrapped by remember(word, reading) { mutableStateOf(false) }
    var measured by remember(word, reading) { mutableStateOf(false) }
    val separator = if (wrapped) "\n" else "  "
    val wordFontPx = with(LocalDensity.current) { DICT_WORD_FONT.toPx() }
    val text = buildAnnotatedString {
        withStyle(SpanStyle(fontSize = DICT_WORD_FONT, fontWeight = FontWeight.Bold)) {
            append(word)
        }
        // A blank reading adds no separator, is never measured and is always reported as
        // single-line.
        if (reading.isNotBlank()) {
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp)) {
                append(separator)
                append(reading)
            }
        }
    }
    Text(
        text = text,
        lineHeight = DICT_WORD_LINE,
        onTextLayout = { r: TextLayoutResult ->
            if (!measured && reading.isNotBlank()) {
                // Measured only once per word and reading, so the relayout after switching to a
                // line break never flips the separator back and the two layouts cannot alternate.
                measured = true
                // Offsets are taken while the separator is still two spaces. For a 3-character
                // word and a 4-character reading, the reading runs from 5 to 8.
                val readingStart = word.length + separator.length
                // Inclusive index of the reading's last character, hence the minus one.
                val readingEnd = readingStart + reading.length - 1
                if (r.getLineForOffset(readingStart) != r.getLineForOffset(readingEnd)) {
                    wrapped = true
                }
            }
            onSingleLine?.invoke(!wrapped)
            onWordCenter?.invoke(r.firstBaseline - wordFontPx * DICT_WORD_OPTICAL_CENTER)
        },
    )
}

@Composable
private fun DictMeaningText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = dictMeaningStyle(),
    )
}

@Composable
private fun dictMeaningStyle(): TextStyle =
    wrapStyle().copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        lineHeight = 18.2.sp,
    )
