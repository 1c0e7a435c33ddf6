/*
 * Builds the dictionary list rows, their long-press word menu and the helpers those rows share.
 * Each row type wraps its content in DictItemSurface, which adds the level stripe and the optional
 * saved-status stripe. Most rows fill it with DictItemContent: the headword header from
 * DictWordHeader sits beside a badge row, with the meaning below, either plain or split around the
 * FreqDots gauge. AltFormsLine loads other spellings off the main thread and shows each one as an
 * AltFormWord. Its taps go through charIndexAt and nearestKanji to a kanji callback, and its
 * plates come from drawKanjiPlate and drawSoftPlate. The menu reads favourite and study state from
 * QuizViewModel, and every action except the correction suggestion calls the dismiss callback
 * itself.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
/// 频度计尺寸：五个圆点、四个间距，与释义文字之间隔 DICT_FREQ_GAP
const val FREQ_DOTS_TOTAL = 5
/**
 * Diameter of one frequency dot; the width DictMeaningWithFreq reserves for the gauge counts five
 * of these.
 */
private val FREQ_DOT_SIZE = 5.dp
// Alpha of an unlit dot.
const val FREQ_DOT_OFF_ALPHA = 0.22f
/**
 * Spacing between neighbouring dots; the reserved gauge width counts four of these, one fewer than
 * the dots.
 */
private val FREQ_DOT_GAP = 3.dp
/**
 * Horizontal padding inside FreqDotsCorner's tappable box, which widens the tap target around the
 * dots without changing their drawn size.
 */
private val FREQ_CORNER_PAD_H = 3.dp
/**
 * Vertical padding of the same tappable box.
 */
private val FREQ_CORNER_PAD_V = 5.dp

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
// Vertical padding added above and below each kanji plate.
private val KANJI_PLATE_VPAD = 1.dp

/**
 * Text size of each alternative form and of the dot separators between forms.
 */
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
    // Whether the reading has been moved onto its own line; keyed on word and reading, so a new
    // entry starts with the reading on the word's line again.
    var wrapped by remember(word, reading) { mutableStateOf(false) }
    // Set after the first layout with a non-blank reading, so the wrap test runs only once per
    // entry; the result is never revisited, even if a later layout at another width would fit the
    // reading on the word's line.
    var measured by remember(word, reading) { mutableStateOf(false) }
    // Two spaces keep the reading on the word's line; a newline forces it below.
    val separator = if (wrapped) "\n" else "  "
    // Headword font size in pixels, needed for the optical-centre offset reported after layout.
    val wordFontPx = with(LocalDensity.current) { DICT_WORD_FONT.toPx() }
    // Bold headword at DICT_WORD_FONT, then the separator and the reading in the secondary colour
    // at 14 sp; the separator takes the reading's style, so its width follows the smaller font.
    val text = buildAnnotatedString {
        withStyle(SpanStyle(fontSize = DICT_WORD_FONT, fontWeight = FontWeight.Bold)) {
            append(word)
        }
        // A blank reading adds neither separator nor reading, and the wrap test is then skipped.
        if (reading.isNotBlank()) {
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp)) {
                append(separator)
                append(reading)
            }
        }
    }
    // Reports on every layout whether the reading stayed on the word's line, and the first
    // baseline minus 0.38 of the headword font in pixels; with a 44 px font that point is 16.72 px
    // above the baseline.
    Text(
        text = text,
        lineHeight = DICT_WORD_LINE,
        onTextLayout = { r: TextLayoutResult ->
            if (!measured && reading.isNotBlank()) {
                measured = true
                // Offsets of the reading's first and last characters in the combined text; a
                // 3-character word and a 3-character reading after the 2-space separator give
                // start 5 and end 7.
                val readingStart = word.length + separator.length
                val readingEnd = readingStart + reading.length - 1
                // Only a reading split across two lines triggers the move; a reading that starts a
                // new line as a whole stays after the spaces.
                if (r.getLineForOffset(readingStart) != r.getLineForOffset(readingEnd)) {
                    wrapped = true
                }
            }
            onSingleLine?.invoke(!wrapped)
            onWordCenter?.invoke(r.firstBaseline - wordFontPx * DICT_WORD_OPTICAL_CENTER)
        },
    )
}

/**
 * Meaning without the frequency gauge: at most two lines, ellipsised, in the shared meaning style.
 */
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

/**
 * Meaning style shared by both meaning layouts, so the split measured in DictMeaningWithFreq uses
 * the same metrics as the text it draws.
 */
@Composable
private fun dictMeaningStyle(): TextStyle =
    wrapStyle().copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        lineHeight = 18.2.sp,
    )

/// 词典释义行：右端带频度计；rank ≤ 0 时只显示释义。
/// 按扣除频度计后的可用宽度把释义拆成两行，每行单行显示，排不下的用省略号
@Composable
private fun DictMeaningWithFreq(text: String, rank: Int, modifier: Modifier = Modifier) {
    // Without a rank there is no gauge, so the plain two-line layout is used.
    if (rank <= 0) {
        DictMeaningText(text, modifier)
        return
    }
    val style = dictMeaningStyle()
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Width reserved for the gauge: five dots, four gaps and the spacer before them. With the
    // defaults that is 5×5 + 4×3 + 8 = 45 dp, or 90 px at density 2. It has to follow FreqDots'
    // layout if that changes.
    val freqW = with(density) {
        (FREQ_DOT_SIZE * 5 + FREQ_DOT_GAP * 4 + DICT_FREQ_GAP).roundToPx()
    }
    // Column width in pixels as last reported by onSizeChanged; 0 until the first measurement
    // arrives.
    var md by remember { mutableStateOf(0) }      // 上报的像素宽
    // 按可用宽度试排，拆出第一行和余下部分；在连字符处断行时第一行末尾补 ‐
    val (first, rest) = remember(text, md, freqW, style) {
        // Width left for the first line beside the gauge; a 600 px column at density 2 leaves 510
        // px.
        val availW = md - freqW
        // Before the first size report, or when the gauge would take the whole width, the whole
        // text goes on the first line and nothing is split.
        if (md <= 0 || availW <= 0) {
            text to ""
        } else {
            // Lays the text out at the reduced width only to find where its first line ends.
            val result = measurer.measure(
                AnnotatedString(text), style,
                constraints = Constraints(maxWidth = availW))
            // Text that fits on one line at that width needs no second line.
            if (result.lineCount <= 1) text to ""
            else {
                var endF = result.getLineEnd(0, visibleEnd = true)
                while (endF > 0 && text[endF - 1].isWhitespace()) endF--   // 上一行尾空格不上行首
                val hyph = endF in 1 until text.length && isHyphenBreak(text[endF - 1], text[endF])
                // Leading whitespace of the remainder is trimmed so the second line starts flush.
                val restSlice = text.substring(endF).trimStart()
                val firstSlice = text.substring(0, endF)
                (if (hyph) firstSlice + "‐" else firstSlice) to restSlice.toString()
            }
        }
    }
    // The column reports its width, which updates md and re-runs the split. Until that width
    // arrives, the whole meaning shows as one ellipsised line next to the gauge.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { if (it.width != md) md = it.width },   // 随卡片尺寸/字号自适应重排：上报像素宽给 measure
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {   // 第一行 + 右端频度计同一行
            // Weight gives the first line the width left after the spacer and the gauge; the
            // ellipsis guards against a split that still overflows.
            Text(text = first,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f))
            Spacer(Modifier.width(DICT_FREQ_GAP))
            FreqDots(rank)
        }
        // The second line appears only when the text was split; anything beyond that line is
        // ellipsised.
        if (rest.isNotEmpty()) {
            Text(text = rest,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Dialog form of the word menu: reads the favourite state and the stripe colour during composition
 * and hands them to wordRowMenuContent.
 */
@Composable
fun WordRowMenu(
    vm: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit,
    onSuggest: () -> Unit
) {
    val strings = LocalStrings.current
    val clipboard = LocalClipboardManager.current
    val pal = mockPalette()
    val isFav = vm.isFavorite(item.favType, item.favKey)
    // 词典主题时级别颜色按主题取，否则用默认级别色
    val theme = LocalAppTheme.current
    // A theme counts as a dictionary theme exactly when dictPalette returns a palette for it; only
    // then does the level colour come from the theme.
    val isDict = dictPalette(theme) != null
    val levelColor = if (isDict) levelColorFor(theme, item.jlptLevel)
        else levelColor(item.jlptLevel)

    // The dismiss supplied to the content lambda is passed on as onDismiss, so the menu actions
    // close through the dialog's own callback rather than the caller's onDismiss.
    AnimatedCardDialog(
        onDismiss = onDismiss,
        properties = DialogProperties(),
    ) { dismiss ->
        wordRowMenuContent(
            item = item, favored = isFav, pal = pal, strings = strings, onDismiss = dismiss,
            onSuggest = onSuggest, model = vm, clipboardManager = clipboard, typeColor = levelColor,
        )
    }
}

// Rounded, bordered card that holds the word row menu entries.
@Composable
private fun WordRowMenuSurface(
    pal: MockPal,
    flag: Boolean,
    strings: Strings,
    model: QuizViewModel,
    item: WordItem,
    clipboard: ClipboardManager,
    onAction: () -> Unit,
    value: Color,
    onDismiss: () -> Unit,
) {
    // Wraps the same menu content in a 12 dp rounded card with a 1 dp border; flag becomes
    // favored, onAction becomes onSuggest and value becomes the stripe colour.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = pal.card,
        border = BorderStroke(1.dp, pal.border),
    ) {
        // Named, because wordRowMenuContent's parameter order differs from this function's own.
        wordRowMenuContent(
            pal = pal,
            favored = flag,
            strings = strings,
            model = model,
            item = item,
            onDismiss = onDismiss,
            clipboardManager = clipboard,
            onSuggest = onAction,
            typeColor = value,
        )
    }
}

/**
 * Content of the word row menu for one word: a header with the word, its reading and
 * translation, followed by the menu entries.
 */
@Composable
fun wordRowMenuContent(
    item: WordItem,
    favored: Boolean,
    pal: MockPal,
    strings: Strings,
    onDismiss: () -> Unit,
    onSuggest: () -> Unit,
    model: QuizViewModel,
    clipboardManager: ClipboardManager,
    typeColor: Color
) {
    // Fixed 250 dp width; IntrinsicSize.Min on the header row makes the 4 dp level stripe exactly
    // as tall as the header text.
    Column(modifier = Modifier.width(250.dp)) {
        // ── Rich header ──────────────────────────────────────────────────
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(typeColor))
            Column(
                Modifier.weight(1f).padding(start = 12.dp, end = 16.dp, top = 10.dp, bottom = 8.dp)
            ) {
                Text(
                    item.wordText, color = pal.tp,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold
                )
                // The reading line is skipped when it is blank or identical to the written form,
                // so a kana-only word is not shown twice.
                if (item.favReading.isNotBlank() && item.favReading != item.wordText) {
                    Text(item.favReading, color = pal.ts, fontSize = 12.sp)
                }
                // Russian picks the Russian gloss; every other language falls back to English.
                val gloss = if (strings.lang == AppLanguage.RU) item.favRu else item.favEn
                if (gloss.isNotBlank()) {
                    Text(
                        gloss, color = pal.ts, fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
        }
        HorizontalDivider(color = pal.border, thickness = 1.dp)

        // The favourite entry's label and text colour flip with the current state, using the
        // accent colour while the word is saved.
        val favLabel = if (favored) strings.removeFromFavorites else strings.addToFavorites
        WordRowMenuItem(
            leading = { favoriteIcon(favored, pal) },
            label = favLabel, textColor = if (favored) pal.acc else pal.tp,
            onClick = { onFavoriteClick(model, item, onDismiss) }
        )
        // The study entry is offered only for verb, adjective and noun rows; other types, kanji
        // among them, get no entry.
        if (item.favType == "verb" || item.favType == "adjective" || item.favType == "noun") {
            val inStudy = model.isInStudyList(item.favType, item.favKey)
            WordRowMenuItem(
                leading = { studyIcon(inStudy, pal) },
                label = if (inStudy) tr("Remove from To study", "Убрать из «Для изучения»")
                       else tr("Add to To study (SRS)", "Учить в SRS («Для изучения»)"),
                textColor = if (inStudy) pal.acc else pal.tp,
                onClick = { onStudyClick(model, item, onDismiss) }
            )
        }
        // The speak entry appears only while JapaneseTts reports it is available.
        if (JapaneseTts.available) {
            WordRowMenuItem(
                leading = { speakIcon(pal) },
                label = strings.speak, textColor = pal.tp,
                onClick = { onSpeakClick(item, onDismiss) }
            )
        }
        WordRowMenuItem(
            leading = { copyIcon(pal) },
            label = strings.copyWord, textColor = pal.tp,
            onClick = { onCopyClick(clipboardManager, item, onDismiss) }
        )
        // Unlike the other entries, this one calls onSuggest directly and does not call onDismiss
        // itself.
        WordRowMenuItem(
            leading = { suggestIcon(pal) },
            label = tr("Suggest a correction", "Предложить правку"), textColor = pal.tp,
            onClick = onSuggest
        )
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Toggles the favourite row first, then closes the menu.
 */
private fun onFavoriteClick(
    model: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit
) {
    // Every type, kanji included, is stored as a favorite row keyed by type and key.
    model.toggleFavorite(item.toFavorite())
    onDismiss()
}

/** The favorite row this dictionary row stores: type, key, reading, translations and level. */
private fun WordItem.toFavorite() = FavoriteEntity(favType, favKey, favReading, favRu, favEn, jlptLevel)

@Composable
private fun favoriteIcon(favored: Boolean, pal: MockPal) {
    // A saved word shows a filled star in a fixed colour; an unsaved one shows an outlined star in
    // the primary text colour.
    if (favored) Icon(Icons.Filled.Star, null, Modifier.size(18.dp), tint = Color(0xFFF59E0B))
    else Icon(Icons.Outlined.StarBorder, null, Modifier.size(18.dp), tint = pal.tp)
}

/**
 * Toggles the word's membership of the study list, then closes the menu.
 */
private fun onStudyClick(
    model: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit
) {
    // The study list is the favorites table, so the row is the same one a favorite stores.
    model.toggleStudyList(item.toFavorite())
    onDismiss()
}

/**
 * Check mark in a fixed colour while the word is in the study list, an empty bookmark in the
 * primary text colour otherwise.
 */
@Composable
private fun studyIcon(inStudy: Boolean, pal: MockPal) {
    if (inStudy) {
        Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = Color(0xFF22C55E))
    } else {
        Icon(Icons.Default.BookmarkBorder, null, Modifier.size(18.dp), tint = pal.tp)
    }
}

/**
 * Hands the text to JapaneseTts, then closes the menu.
 */
private fun onSpeakClick(item: WordItem, onDismiss: () -> Unit) {
    // Speak the reading, falling back to the written form when there is none.
    JapaneseTts.speak(item.favReading.ifBlank { item.wordText })
    onDismiss()
}

@Composable
private fun speakIcon(pal: MockPal) =
    Icon(Icons.AutoMirrored.Filled.VolumeUp, null, Modifier.size(18.dp), tint = pal.tp)

/**
 * Copies only the written form, not the reading or gloss, then closes the menu.
 */
private fun onCopyClick(
    manager: ClipboardManager,
    item: WordItem,
    onDismiss: () -> Unit
) {
    manager.setText(AnnotatedString(item.wordText))
    onDismiss()
}

@Composable
private fun copyIcon(pal: MockPal) =
    Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp), tint = pal.tp)

@Composable
private fun suggestIcon(pal: MockPal) =
    Icon(Icons.Default.Flag, null, Modifier.size(18.dp), tint = pal.tp)

/**
 * Bookmark icon variant: 20 dp rather than the 18 dp of the other menu icons, tinted with the
 * accent when set.
 */
@Composable
private fun WordRowMenuBookmarkIcon(isBookmarked: Boolean, pal: MockPal) {
    Icon(
        imageVector = if (isBookmarked) AppIcons.bookmark else AppIcons.bookmarkBorder,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = if (isBookmarked) pal.acc else pal.ts,
    )
}

/**
 * Text-glyph icon variant that switches to the accent colour while the word is in the study list.
 */
@Composable
private fun WordRowMenuTextStudy(inStudy: Boolean, pal: MockPal) {
    Text(
        text = "習",
        color = if (inStudy) pal.acc else pal.ts,
        fontSize = 15.sp,
    )
}

/**
 * Text-glyph icon in the secondary text colour at 15 sp; it has no state.
 */
@Composable
private fun WordRowMenuTextSound(pal: MockPal) {
    Text(
        text = "音",
        color = pal.ts,
        fontSize = 15.sp,
    )
}

@Composable
private fun WordRowMenuTextCopy(pal: MockPal) {
    Text(
        text = "写",
        color = pal.ts,
        fontSize = 15.sp,
    )
}

@Composable
private fun WordRowMenuTextCorrect(pal: MockPal) {
    Text(
        text = "正",
        color = pal.ts,
        fontSize = 15.sp,
    )
}

/**
 * One menu entry. The whole row, padding included, is the click target because clickable comes
 * before padding, and the 44 dp minimum keeps short rows tappable.
 */
@Composable
private fun WordRowMenuItem(
    leading: @Composable () -> Unit,
    label: String,
    textColor: Color,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon sits in a fixed 20 dp box, so every label starts at the same x whatever
        // the icon's width.
        Box(Modifier.width(20.dp), contentAlignment = Alignment.Center) { leading() }
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            color = textColor,
            fontSize = 14.sp,
        )
    }
}

/**
 * Draws five dots in a row and lights the first rank of them; draws nothing for a rank of 0 or
 * less.
 */
@Composable
fun FreqDots(
    rank: Int,
    modifier: Modifier = Modifier,
    dot: Dp = FREQ_DOT_SIZE,
    gap: Dp = FREQ_DOT_GAP
) {
    if (rank <= 0) return
    val accent = LocalMenuStyle.current.accent
    // Filled dots take full accent; empty ones are the same hue, faint.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dot k is lit when k < rank: rank 3 lights dots 0 to 2 and leaves 3 and 4 at 0.22 alpha,
        // and any rank of 5 or more lights all five.
        repeat(5) { k ->
            Box(
                Modifier
                    .size(dot)
                    .background(
                        accent.copy(alpha = if (k < rank) 1f else 0.22f),
                        CircleShape
                    )
            )
        }
    }
}

/** The frequency dots in a small tappable box; a tap hands the rank tip to the toaster. */
@Composable
fun FreqDotsCorner(rank: Int, modifier: Modifier = Modifier) {
    // Unranked entries get neither the box nor a tip.
    if (rank <= 0) return
    val toaster = LocalToaster.current
    // The tip text is built during composition, so the click only hands a ready string to the
    // toaster.
    val tip = freqRankTip(rank)
    // Clipping before clickable keeps the ripple inside the 8 dp corners; padding after it
    // enlarges the tap area around the dots.
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { toaster(tip) }
            .padding(horizontal = FREQ_CORNER_PAD_H, vertical = FREQ_CORNER_PAD_V),
        contentAlignment = Alignment.TopStart
    ) { FreqDots(rank) }
}

/** Explains a frequency rank of 1..5 in the current app language. */
@Composable
private fun freqRankTip(rank: Int): String {
    // Ranks 5 down to 2 each get their own phrase; 1, and any value outside 1..5, falls through to
    // the rare-word phrase.
    val level = when (rank) {
        5 -> tr("a word you meet constantly", "ходовое слово, встречается постоянно")
        4 -> tr("a common word",              "частое слово")
        3 -> tr("an ordinary word",           "обычное слово")
        2 -> tr("an uncommon word",           "нечастое слово")
        else -> tr("a rare word",             "редкое слово")
    }
    // The sentence frame is chosen by app language, Russian or otherwise English, and the rank
    // number is inserted as given.
    return if (LocalStrings.current.lang == AppLanguage.RU)
        "Частотность $rank из 5 – $level. Считана по текстам, а не по учебнику."
    else
        "Frequency $rank of 5 – $level. Measured on texts, not on textbooks."
}

/**
 * Shows two lists of alternative forms as labelled, horizontally scrolling groups side by side, or
 * nothing while both lists are empty.
 */
@Composable
fun AltFormsLine(word: String, reading: String, onKanjiTap: ((String) -> Unit)? = null) {
    val context = LocalContext.current
    val palette = dictPalette(LocalAppTheme.current)
    val clipboard = LocalClipboardManager.current
    val showMessage = LocalToaster.current
    // Both loads run on Dispatchers.IO and restart when word or reading changes; each list starts
    // out empty.
    val rare by androidx.compose.runtime.produceState<List<String>>(emptyList(), word, reading) {
        value = withContext(Dispatchers.IO) { altFormsLineForms(context, word, reading) }
    }
    val also by androidx.compose.runtime.produceState<List<String>>(emptyList(), word, reading) {
        value = withContext(Dispatchers.IO) { altFormsLineAlsoKatakana(context, word, reading) }
    }
    // Nothing is laid out until at least one list has forms, so an entry without alternatives
    // takes no space.
    if (rare.isEmpty() && also.isEmpty()) return
    // Dictionary themes colour the forms from their palette; other themes use the Material colour
    // scheme.
    val mutedColor = if (palette != null) palette.cardText2 else MaterialTheme.colorScheme.onSurfaceVariant
    val valueColor = if (palette != null) palette.cardText else MaterialTheme.colorScheme.onSurface
    // Labels use the menu style's accent in every theme.
    val labelColor = com.example.verbtrainer.LocalMenuStyle.current.accent
    // Resolved once so the copy callbacks below can key on it.
    val copiedToastText = tr("Copied: ", "Скопировано: ")
    // Each group has its own scroll state, so the two groups scroll independently.
    val alsoScroll = androidx.compose.foundation.rememberScrollState()
    val rareScroll = androidx.compose.foundation.rememberScrollState()
    // Reset both lines' scroll position when the word changes.
    androidx.compose.runtime.LaunchedEffect(word, reading) {
        alsoScroll.scrollTo(0); rareScroll.scrollTo(0)
    }
    // Each line's label stays in place while its forms scroll horizontally.
    androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // This group takes half of the row only when the rare group is also present; on its own it
        // wraps its content.
        if (also.isNotEmpty()) androidx.compose.foundation.layout.Row(
            modifier = if (rare.isNotEmpty()) Modifier.weight(1f) else Modifier,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            androidx.compose.material3.Text(tr("Also:", "Также:"), color = labelColor, fontSize = 12.sp, softWrap = false, maxLines = 1)
            androidx.compose.foundation.layout.Spacer(Modifier.width(5.dp))
            // The forms take whatever width the label leaves and scroll inside it; the fade edges
            // follow whether the row can still scroll in each direction.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.weight(1f).dictionaryScrollFade(alsoScroll.canScrollBackward, alsoScroll.canScrollForward, true).horizontalScroll(alsoScroll),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // A half-alpha muted dot separates consecutive forms. These forms get no kanji
                // callback, so they draw no plates and ignore single taps.
                also.forEachIndexed { index, alsoForm ->
                    if (index > 0) androidx.compose.material3.Text(" · ", color = mutedColor.copy(alpha = 0.5f), fontSize = ALT_FORM_FONT)
                    // The copy callback is remembered per form, so it keeps one identity across
                    // recompositions while the clipboard, form, toaster and prefix are unchanged.
                    AltFormWord(
                        form = alsoForm, color = valueColor, onKanjiTap = null,
                        onCopy = remember(clipboard, alsoForm, showMessage, copiedToastText) {
                            {
                                clipboard.setText(AnnotatedString(alsoForm))
                                showMessage(copiedToastText + alsoForm)
                            }
                        }
                    )
                }
            }
        }
        if (rare.isNotEmpty()) {
            // The 12 dp gap is inserted only when both groups are shown.
            if (also.isNotEmpty()) androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
            androidx.compose.foundation.layout.Row(
                modifier = (if (also.isNotEmpty()) Modifier.weight(1f) else Modifier).padding(start = 4.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                androidx.compose.material3.Text(tr("Rare:", "Редко:"), color = labelColor, fontSize = 12.sp, softWrap = false, maxLines = 1)
                androidx.compose.foundation.layout.Spacer(Modifier.width(5.dp))
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.weight(1f).dictionaryScrollFade(rareScroll.canScrollBackward, rareScroll.canScrollForward, true).horizontalScroll(rareScroll),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    rare.forEachIndexed { index, rareForm ->
                        if (index > 0) androidx.compose.material3.Text(" · ", color = mutedColor.copy(alpha = 0.5f), fontSize = ALT_FORM_FONT)
                        // Rare forms pass onKanjiTap through, so when a callback is given they
                        // draw kanji plates and report tapped kanji.
                        AltFormWord(
                            form = rareForm, color = valueColor, onKanjiTap = onKanjiTap,
                            onCopy = remember(clipboard, rareForm, showMessage, copiedToastText) {
                                {
                                    clipboard.setText(AnnotatedString(rareForm))
                                    showMessage(copiedToastText + rareForm)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

// Font sizes for the card word: full size, the smallest step, and the wrapped size.
val CARD_WORD_SP = 34.sp
val CARD_WORD_MIN_SP = 17.sp
val CARD_WORD_WRAP_SP = 22.sp

/**
 * Draws a soft plate behind each character that isIdeograph accepts, sized from that character's
 * measured box. A 40 px advance gives a plate 36 px wide starting 2 px in, with its top 33.4 px
 * above the baseline before padding and a 5.2 px corner radius.
 */
fun DrawScope.drawKanjiPlate(layout: TextLayoutResult, color: Color) {
    val text = layout.layoutInput.text.text
    for (i in text.indices) {
        if (!isIdeograph(text[i])) continue
        // A character whose box can't be read from this layout is skipped instead of aborting the
        // draw.
        val box = runCatching { layout.getBoundingBox(i) }.getOrNull() ?: continue
        val w = box.right - box.left
        // A zero-width box would give an empty plate, so it is skipped.
        if (w <= 0f) continue
        // The plate follows fixed proportions of the measured advance rather than the
        // glyph shape: 90% of it wide, 0.917 of it tall, its top 0.835 of it above the
        // baseline, plus the vertical padding on both sides.
        val baseline = runCatching { layout.getLineBaseline(layout.getLineForOffset(i)) }
            .getOrNull() ?: continue
        val left = box.left + 0.05f * w
        val top = baseline - 0.835f * w
        // Converted with the draw scope's density. At density 2 the 1 dp pad adds 2 px above and
        // below, so the 40 px example gets a plate 40.68 px tall whose top is 35.4 px above the
        // baseline.
        val pad = KANJI_PLATE_VPAD.toPx()
        val padLeft = left
        val padTop = top - pad
        val padW = 0.9f * w
        val padH = 0.917f * w + 2 * pad
        drawSoftPlate(
            topLeft = Offset(padLeft, padTop), size = Size(padW, padH),
            radius = w * 0.13f, color = color
        )
    }
}

/**
 * Index of the character under [pos] on the line at its height, or null when the
 * text is empty or the line can't be measured. A miss within the line resolves to
 * the line's first character when [pos] lies left of it, otherwise to the line's
 * last character.
 */
fun charIndexAt(layout: TextLayoutResult, pos: Offset): Int? {
    val text = layout.layoutInput.text.text
    if (text.isEmpty()) return null
    // A failed lookup yields null rather than an exception, and the line's start and end are
    // clamped into the text.
    val line = runCatching { layout.getLineForVerticalPosition(pos.y) }.getOrNull() ?: return null
    val start = runCatching { layout.getLineStart(line) }.getOrNull()
        ?.coerceIn(0, text.length) ?: return null
    // The visible end excludes trailing whitespace, so a tap to the right of the last visible
    // character maps back to it.
    val end = runCatching { layout.getLineEnd(line, visibleEnd = true) }.getOrNull()
        ?.coerceIn(0, text.length) ?: return null
    // A line with no visible characters gives null.
    if (start >= end) return null
    // Linear scan for the box whose horizontal span holds the tap. Left edges are inclusive and
    // right edges exclusive, so a tap exactly on a border belongs to the right-hand character.
    for (i in start until end) {
        val box = runCatching { layout.getBoundingBox(i) }.getOrNull() ?: continue
        if (pos.x >= box.left && pos.x < box.right) return i
    }
    // Miss fallback: with boxes at 0–20, 20–40 and 40–60 px, a tap at −5 px returns the line start
    // and a tap at 70 px returns the last visible index.
    val firstBox = runCatching { layout.getBoundingBox(start) }.getOrNull()
    return if (firstBox != null && pos.x < firstBox.left) start else end - 1
}
/**
 * Soft-edged plate: twelve rounded rects around [topLeft]/[size], each offset by
 * its own travel, with per-layer alphas chosen so the stacked opacity follows a
 * smoothstep curve up to 0.75.
 */
fun DrawScope.drawSoftPlate(topLeft: Offset, size: Size, radius: Float, color: Color) {
    // The largest outward travel is 30% of the plate width.
    val maxTravel = size.width * 0.30f
    val layers = 12
    var prevOpacity = 0f
    for (i in 0 until layers) {
        // Travel runs from 0.3 × maxTravel for the first layer down to −0.7 × maxTravel for the
        // last. The early, faint layers are therefore larger than the plate and the later ones
        // shrink inside it; for a 100 px plate that is +9 px down to −21 px.
        val travel = (0.3f - i / (layers - 1f)) * maxTravel
        val t = (i + 1f) / layers
        // Target total opacity after this layer is smoothstep of t scaled to 0.75: t = 1/12 gives
        // about 0.0148 and t = 1 gives exactly 0.75.
        val opacity = 0.75f * t * t * (3f - 2f * t)
        val s = 1f - prevOpacity
        // The alpha is chosen so that painting it over the previous total, prev + a × (1 − prev),
        // lands exactly on the target. For the second layer that is (0.0556 − 0.0148) / (1 −
        // 0.0148) ≈ 0.041.
        val drawAlpha = if (prevOpacity >= 1f) 0f else ((opacity - prevOpacity) / s).coerceIn(0f, 1f)
        // The running total advances even when this layer is skipped below, so the later layers
        // stay on the curve.
        prevOpacity = opacity
        if (drawAlpha <= 0f) continue
        val w = size.width + 2 * travel
        val h = size.height + 2 * travel
        // Layers that shrink to nothing are not drawn.
        if (w <= 0f || h <= 0f) continue
        // The corner radius grows and shrinks with each layer but never drops below zero.
        val cr = (radius + travel).coerceAtLeast(0f)
        drawRoundRect(
            color = color.copy(alpha = drawAlpha),
            topLeft = Offset(topLeft.x - travel, topLeft.y - travel),
            size = Size(w, h), cornerRadius = CornerRadius(cr, cr)
        )
    }
}

private fun isKanji(c: Char) = isIdeograph(c)

/** Reads the latest layout at call time. */
private fun currentLayout(state: MutableState<TextLayoutResult?>) = state.value

/** Nearest kanji index around [start], checking left before right at each distance. */
private fun nearestKanji(form: String, start: Int): Int? {
    // Searches outward one step at a time, left before right, so with kanji two places either side
    // the left one wins. The start index itself is not tested, and null means the form holds no
    // other kanji.
    for (delta in 1 until form.length) {
        val left = start - delta
        val right = start + delta
        if (left >= 0 && isKanji(form[left])) return left
        if (right < form.length && isKanji(form[right])) return right
    }
    return null
}

/**
 * One alternative form as a single tappable word: tapping reports the kanji under
 * the tap (or the nearest one) to [onKanjiTap], and double-tap calls [onCopy].
 * Kanji plates are drawn only when [onKanjiTap] is set.
 */
@Composable
private fun AltFormWord(form: String, color: Color, onKanjiTap: ((String) -> Unit)?, onCopy: () -> Unit) {
    // Latest layout of this form, written by onTextLayout and read by the drawing and tap code; it
    // is reset when the form changes.
    val layout = remember(form) { mutableStateOf<TextLayoutResult?>(null) }
    // Plate colour comes from the dictionary palette's kanji highlight, or a fixed colour when the
    // theme has no palette.
    val ink = LocalAppTheme.current
        .let { dictPalette(it) }?.kanjiHl
        ?: Color(0xFFF6E9F9)
    Text(
        text = form,
        modifier = Modifier
            .drawBehind { currentLayout(layout)?.let { if (onKanjiTap != null) drawKanjiPlate(it, ink) } }
            .pointerInput(form) {
                // Double-tap copies. A single tap maps its position to a character, clamps it into
                // the form, and reports that kanji or else the nearest one. It does nothing
                // without a callback, a layout or any kanji. Because a double-tap handler is set,
                // single taps are delivered only after the double-tap window passes.
                detectTapGestures(
                    onDoubleTap = { onCopy() },
                    onTap = { pos ->
                        if (onKanjiTap == null) return@detectTapGestures
                        val l = currentLayout(layout) ?: return@detectTapGestures
                        val idx = charIndexAt(l, pos)?.coerceIn(0, form.length - 1) ?: return@detectTapGestures
                        (if (isKanji(form[idx])) idx else nearestKanji(form, idx))
                            ?.let { onKanjiTap(form[it].toString()) }
                    }
                )
            },
        color = color, fontSize = ALT_FORM_FONT,
        softWrap = false, maxLines = 1,
        onTextLayout = { layout.value = it }
    )
}

/**
 * Puts the form on the clipboard, then shows the prefix followed by the form through showToast.
 */
private fun copyAltForm(cb: ClipboardManager, form: String, showToast: (String) -> Unit, prefix: String) {
    val annotated = AnnotatedString(form)
    cb.setText(annotated)
    showToast(prefix + form)
}
/**
 * Same clipboard-then-toast sequence as copyAltForm.
 */
private fun copyAltFormSecond(cb: ClipboardManager, form: String, showToast: (String) -> Unit, prefix: String) {
    cb.setText(AnnotatedString(form))
    showToast(prefix + form)
}
/**
 * Standard body of a dictionary row: headword header and badges on top, meaning below. A positive
 * rank with a non-blank meaning switches the meaning to the split layout with the frequency gauge.
 */
@Composable
private fun DictItemContent(
    word: String,
    reading0: String,
    meaning: String,
    freqRank: Int = 0,
    badges: @Composable RowScope.() -> Unit,
) {
    val form = dictReadingOrForm(word, reading0)
    // Starts as single-line; the word header reports the layout it actually uses.
    var singleLine by remember(word, form) { mutableStateOf(true) }
    // Shift the meaning down while the word header is laid out on a single line.
    val meaningShiftModifier = if (singleLine) {
        // The 3 dp drop applies only while the header reports that the reading stayed on the
        // word's line.
        Modifier.padding(top = DICT_MEANING_SINGLELINE_DROP)
    } else {
        Modifier
    }

    // Word block height as measured by the header; until it is known, one word line is assumed.
    var measuredWordBlockHeight by remember(word, form) { mutableStateOf(0f) }
    val density = LocalDensity.current
    // The header's fourth argument is its onWordCenter callback, so this value is the first
    // baseline minus 0.38 of the headword font. Doubling it makes a top-aligned box whose midpoint
    // is level with that point; 16.72 px becomes 33.44 px. Until a value arrives the box is one
    // word line tall.
    val wordBlockDir = if (measuredWordBlockHeight > 0f) {
        with(density) { (measuredWordBlockHeight * 2f).toDp() }
    } else {
        with(density) { DICT_WORD_LINE.toDp() }
    }

    val onHeightMeasured: (Float) -> Unit = { measuredWordBlockHeight = it }

    // Frequency stars are shown only for a ranked entry with a non-blank meaning.
    val useBody2 = freqRank > 0 && meaning.isNotBlank()

    // Badges beside the word header, sized to the word block.
    val body: @Composable () -> Unit = {
        Row(Modifier.height(wordBlockDir)) {
            badges()
        }
    }

    // Rows stay at least 64 dp tall even when the header and meaning are short.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // The first lambda updates singleLine, and the second receives the optical-centre
                // offset described above.
                DictWordHeader(word, form, { singleLine = it }, onHeightMeasured)
            }
            body()
        }
        if (useBody2) {
            DictMeaningWithFreq(meaning, freqRank, meaningShiftModifier)
        } else {
            DictMeaningText(meaning, meaningShiftModifier)
        }
    }
}

// ── List items ────────────────────────────────────────────────────────────────

/**
 * Card of one dictionary row: a JLPT-level stripe at the left edge and, for a saved word, a stripe
 * in its favourite-status colour at the right edge. A tap calls [onClick], a long press
 * [onLongClick].
 */
@Composable
private fun DictItemSurface(
    jlptLevel: String,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    stripeColor: Color?,
    content: @Composable () -> Unit,
) {
    val theme = LocalAppTheme.current
    val palette = dictPalette(theme)
    // Dictionary-palette themes take the level colour from the theme, others use the default
    // level colours.
    val levelStripe = if (palette != null) levelColorFor(theme, jlptLevel) else levelColor(jlptLevel)
    val shape = RoundedCornerShape(8.dp)
    // Clip comes before the click handling, so the ripple stays inside the rounded corners.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(decorPlate(palette?.cardBg ?: MaterialTheme.colorScheme.surface))
            .border(1.dp, palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant, shape)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        // IntrinsicSize.Min makes the stripes as tall as the row content.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(levelStripe))
            // The content takes the width between the left level stripe and the optional right
            // status stripe.
            Box(Modifier.weight(1f)) { content() }
            if (stripeColor != null) {
                Box(Modifier.width(4.dp).fillMaxHeight().background(stripeColor))
            }
        }
    }
}

/** Colour of a saved word's status stripe; null when the word is not saved. */
@Composable
private fun favStripeColor(favStatus: String?): Color? {
    if (favStatus == null) return null
    val theme = LocalAppTheme.current
    // The stripe accent comes from the dictionary palette, or else the Material primary colour;
    // favStatusColor also gets whether the theme is exactly AppTheme.DARK.
    val accent = dictPalette(theme)?.groupCurBorder ?: MaterialTheme.colorScheme.primary
    return favStatusColor(favStatus, theme == AppTheme.DARK, accent)
}

/**
 * Verb row: infinitive with reading and translation, plus a kanji badge when the infinitive is a
 * single kanji and a tap callback exists.
 */
@Composable
fun VerbListItem(
    verb: VerbEntity,
    onClick: () -> Unit,
    freqRank: Int = 0,
    onKanjiTap: ((String) -> Unit)? = null,
    onConjTap: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    favStatus: String? = null
) {
    val stripeColor = favStripeColor(favStatus)
    DictItemSurface(verb.jlptLevel, onClick, onLongClick, stripeColor) {
        val lang = LocalStrings.current.lang
        DictItemContent(
            verb.infinitive,
            verb.reading,
            if (lang == AppLanguage.RU) verb.translationRu else verb.translationEn,
            freqRank
        ) {
            val kanji = singleKanji(verb.infinitive)
            if (kanji != null && onKanjiTap != null) {
                // Remembered by callback and kanji, so the badge keeps the same click lambda
                // across recompositions.
                val tap = remember(onKanjiTap, kanji) { { onKanjiTap(kanji) } }
                DictKanjiBadge(kanji, tap)
            }
            // The part-of-speech capsule is always shown, with the verb group passed both as its
            // roman form and as the raw value.
            DictPosCapsule("Verb", verbGroupRoman(verb.group), verb.group)
        }
    }
}

/**
 * Adjective row on the card surface; its only badge is the kanji badge, shown when the kanji field
 * is a single kanji and a tap callback is given.
 */
@Composable
fun AdjListItem(
    adj: AdjectiveEntity,
    onClick: () -> Unit,
    freqRank: Int = 0,
    onKanjiTap: ((String) -> Unit)? = null,
    onConjTap: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    favStatus: String? = null
) {
    val strings = LocalStrings.current
    val stripeColor = favStripeColor(favStatus)
    DictItemSurface(adj.jlptLevel, onClick, onLongClick, stripeColor) {
        DictItemContent(
            adj.kanji,
            adj.reading,
            if (strings.lang == AppLanguage.RU) adj.translationRu else adj.translationEn,
            freqRank
        ) {
            val adjKanjiWord = singleKanji(adj.kanji)
            if (adjKanjiWord != null) {
                if (onKanjiTap != null) {
                    val tapKanji = adjKanjiWord
                    val onTap = remember(onKanjiTap, tapKanji) { { onKanjiTap(tapKanji) } }
                    DictKanjiBadge(adjKanjiWord, onTap)
                }
            }
        }
    }
}

/**
 * Adjective content without the card surface, stripes or click handling. Rank 0 means the meaning
 * is never split around a gauge, and the capsule carries a kana hint.
 */
@Composable
fun AdjListItem(
    adj: AdjectiveEntity,
    strings: Strings,
    index: Int,
    onKanjiClick: ((String) -> Unit)? = null
) {
    DictItemContent(
        adj.kanji,
        adj.reading,
        if (strings.lang == AppLanguage.RU) adj.translationRu else adj.translationEn,
        0
    ) {
        val singleKanji = singleKanji(adj.kanji)
        if (singleKanji != null) {
            onKanjiClick?.let { cb ->
                DictKanjiBadge(ch = singleKanji, onClick = remember(cb, singleKanji) { { cb(singleKanji) } })
            }
        }
        // い for types isIAdjType accepts, な for type "na", and no hint for any other type.
        val adjHint = if (isIAdjType(adj.type)) "\u3044" else if (adj.type == "na") "\u306a" else ""
        DictPosCapsule(label = "Adjective", modifierTag = adjHint)
    }
}

// ── Square card ───────────────────────────────────────────────────────────────
// No reading, no badge, no translation — kanji + い/な hint only.

@Composable
fun AdjSquare(
    adj: AdjectiveEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Fill at 12% and border at 30% of the default level colour, independent of the dictionary
    // theme.
    val ac = levelColor(adj.jlptLevel)
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        color = ac.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, ac.copy(alpha = 0.30f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    adj.kanji,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                // Any type isIAdjType rejects shows な here, whereas the list row shows no hint for
                // types other than "na".
                Text(
                    if (isIAdjType(adj.type)) "い" else "な",
                    fontSize = 10.sp,
                    color = ac.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * Compact row summarising folded entries: the count and up to four favourite readings on the
 * left, a chevron on the right that turns when expanded; tapping the row calls [onClick].
 */
@Composable
fun DictFoldRow(items: List<WordItem>, expanded: Boolean, onClick: () -> Unit) {
    val s       = LocalStrings.current
    val palette = dictPalette(LocalAppTheme.current)
    val subC    = palette?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant
    val surfC   = palette?.cardBorder
        ?: MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
    val n    = items.size
    // Only non-blank readings are listed, so the count n can be larger than the number of readings
    // shown.
    val favs = items.mapNotNull { it.favReading?.takeIf(String::isNotBlank) }
    // The first four readings joined with dots, plus an ellipsis when more exist; six readings
    // give "a · b · c · d…".
    val list = favs.take(4).joinToString(" · ") + if (favs.size > 4) "…" else ""
    // Russian takes its plural from ruEntriesWord; English uses "entry" only for exactly one.
    val word = if (s.lang == AppLanguage.RU) "ещё $n ${ruEntriesWord(n)}"
               else "$n more ${if (n == 1) "entry" else "entries"}"
    // With no readings the row shows just the count phrase.
    val line = if (list.isBlank()) word else "$word: $list"
    // The chevron animates between 0° and 180° as expanded changes.
    val rot  by animateFloatAsState(targetValue = if (expanded) 180f else 0f, label = "foldChevron")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, surfC, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            line,
            modifier = Modifier.weight(1f),
            color = subC,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .graphicsLayer { rotationZ = rot },
            tint = subC
        )
    }
}

// Russian plural of "entry": 1 запись, 2-4 записи, 5+ записей.
private fun ruEntriesWord(n: Int): String {
    // Remainders of 11 to 14 modulo 100 always take the many-form, so 12 and 112 give записей
    // while 21 gives запись.
    val mod100 = n % 100
    if (mod100 in 11..14) return "записей"
    // Otherwise the last digit decides: 1 gives the singular, 2 to 4 the few-form, and anything
    // else the many-form; 3 and 23 both give записи.
    return when (n % 10) {
        1 -> "запись"; 2 -> "записи"; 3 -> "записи"; 4 -> "записи"
        else -> "записей"
    }
}

/** 名詞 — noun entry in the dictionary list. */

@Composable
fun NounListItem(
    noun: NounEntity, onClick: () -> Unit,
    freqRank: Int = 0, onKanjiTap: ((String) -> Unit)? = null,
    onParticleTap: ((String) -> Unit)? = null, onLongClick: (() -> Unit)? = null, favStatus: String? = null
) {
    val s = LocalStrings.current
    DictItemSurface(noun.jlptLevel, onClick, onLongClick, favStripeColor(favStatus)) {
        // Only the first non-blank space-separated token of pos is shown: "a  b" yields "a", and
        // an empty pos passes "" to posDisplay.
        val firstPos = noun.pos.split(" ").firstOrNull { it.isNotBlank() }
        val posLabel = posDisplay(firstPos ?: "")
        // Particle looked up from the written form; a null result leaves out the particle badge.
        val particle = particleArticleFor(noun.kanji)
        DictItemContent(
            word = noun.kanji,
            reading0 = noun.reading,
            meaning = if (s.lang == AppLanguage.RU) noun.translationRu else noun.translationEn,
            freqRank = freqRank
        ) {
            nounListItemContent(noun, particle, onParticleTap, posLabel, onKanjiTap)
        }
    }
}

// ─── Noun row ─────────────────────────────────────────────────────────────────

// Trailing badges of a noun row: single-kanji badge, particle badge and part-of-speech capsule.
@Composable
private fun RowScope.nounListItemContent(
    entity: NounEntity,
    particle: String?,
    onParticleClick: ((String) -> Unit)?,
    pos: String,
    onKanjiClick: ((String) -> Unit)?,
) {
    // Each badge needs both its value and its callback; the capsule needs only a non-blank label.
    val kanjiSingle = singleKanji(entity.kanji)
    if (kanjiSingle != null && onKanjiClick != null) {
        DictKanjiBadge(ch = kanjiSingle, onClick = { onKanjiClick(kanjiSingle) })
    }
    if (particle != null && onParticleClick != null) {
        DictParticleBadge(p = particle, onClick = { onParticleClick(particle) })
    }
    if (pos.isNotBlank()) {
        DictPosCapsule(label = pos)
    }
}

// ─── Kanji row ────────────────────────────────────────────────────────────────

@Composable
fun KanjiListItem(
    k:                KanjiEntity,
    onClick:          () -> Unit,
    onLongClick:      (() -> Unit)? = null,
    favStatus:        String?       = null,
) {
    val strings = LocalStrings.current
    DictItemSurface(
        jlptLevel   = k.jlptLevel,
        onClick     = onClick,
        onLongClick = onLongClick,
        stripeColor = favStripeColor(favStatus),
    ) {
        // Laid out directly rather than through DictItemContent, with the same 64 dp minimum and
        // padding but no frequency gauge.
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.Top,
        ) {
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // On and kun readings joined with two spaces, leaving out a blank one; if both are
                // blank, no reading span is added.
                val readings = listOf(k.onyomi, k.kunyomi)
                    .filter { it.isNotBlank() }
                    .joinToString("  ")

                val annotated = buildAnnotatedString {
                    withStyle(SpanStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)) {
                        append(k.kanji)
                    }
                    if (readings.isNotBlank()) {
                        withStyle(SpanStyle(
                            color    = MaterialTheme.colorScheme.secondary,
                            fontSize = 13.sp,
                        )) {
                            append("  ")
                            append(readings)
                        }
                    }
                }
                Text(text = annotated, lineHeight = 26.sp)

                val meaning = if (strings.lang == AppLanguage.RU) k.meaningRu else k.meaningEn
                // A blank meaning leaves out the line entirely.
                if (meaning.isNotBlank()) {
                    Text(
                        text     = meaning,
                        color    = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        maxLines = 2,
                        style    = wrapStyle(),
                    )
                }
            }

            // The 3 dp top padding moves the capsule down next to the larger kanji text.
            Box(modifier = Modifier.padding(top = 3.dp)) {
                DictPosCapsule(label = "Kanji")
            }
        }
    }
}

/**
 * Square clickable tile showing a noun's kanji, tinted and bordered
 * with the colour of its JLPT level.
 */
@Composable
fun NounSquare(
    noun: NounEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Uses the default level colour, regardless of any dictionary palette.
    val levelColor = levelColor(noun.jlptLevel)

    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() },
        color = levelColor.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, levelColor.copy(alpha = 0.3f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Up to two lines, so longer written forms wrap inside the square; the 2 dp side
            // padding keeps them off the border.
            Text(
                text = noun.kanji,
                modifier = Modifier.padding(horizontal = 2.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
