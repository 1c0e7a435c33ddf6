package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle

/** Стиль с переносами по слогам; [localeTag] задаёт язык словаря переносов. */
fun TextStyle.wrap(localeTag: String? = null): TextStyle = copy(
    localeList = if (localeTag != null) LocaleList(localeTag) else localeList,
    lineBreak = LineBreak.Paragraph,
    hyphens = Hyphens.Auto,
)

/** ru/en по активному языку UI. */
@Composable
fun appLocaleTag(): String =
    if (LocalStrings.current.lang == AppLanguage.RU) "ru" else "en"

/** Стиль активного текста с переносами под язык UI. */
@Composable
fun wrapStyle(localeTag: String? = null): TextStyle =
    LocalTextStyle.current.wrap(localeTag ?: appLocaleTag())

/**
 * Задаёт [content] стиль текста с переносами по слогам.
 * [localeTag] не задан → язык UI.
 */
@Composable
fun WrapText(localeTag: String? = null, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalTextStyle provides LocalTextStyle.current.wrap(localeTag ?: appLocaleTag()),
    ) { content() }
}

/**
 * Разрыв строки между двумя буквами (обе ниже U+2E80, т. е. не CJK) —
 * перенос внутри слова, в конце строки нужен дефис.
 */
fun isHyphenBreak(prev: Char, next: Char): Boolean =
    prev.isLetter() && next.isLetter() && prev < '\u2E80' && next < '\u2E80'

/**
 * Добавляет [add] пикселей межбуквенного интервала каждому пробелу [piece];
 * остальные стили строки сохраняются.
 */
private fun spacedOut(piece: AnnotatedString, add: Float, density: Density): AnnotatedString {
    if (add == 0f) return piece
    val b = AnnotatedString.Builder(piece)
    // Pixels are turned into sp through the current density.
    val sp = with(density) { add.toSp() }
    piece.forEachIndexed { i, c ->
        if (c == ' ') {
            // The spacing is applied to the single space only; the letters keep their own spacing.
            b.addStyle(SpanStyle(letterSpacing = sp), i, i + 1)
        }
    }
    return b.toAnnotatedString()
}

/** Запас от правого края при растягивании строки, доля em. */
private const val JUSTIFY_EDGE_INSET = 0.12f
/** Предел ужатия одного пробела, доля em. */
private const val JUSTIFY_MAX_SPACE_SHRINK = 0.10f

/** Отладка растягивания: отметки правого края строки и конца текста. */
const val JUSTIFY_DEBUG = false

/**
 * Разбивает [text] на строки шириной [maxW] по раскладке [breakStyle] и
 * растягивает пробелы каждой строки до ширины. Последняя строка абзаца и
 * строки перед '\n' пробелы только ужимают. overfull — хоть одна строка
 * по расчёту шире [maxW].
 */
private fun justifyLines(
    text: AnnotatedString,
    maxW: Int,
    st: TextStyle,
    breakStyle: TextStyle,
    measurer: TextMeasurer,
    density: Density,
    ruby: List<RubySpan> = emptyList(),
): JustifyResult {
    val full = text.text
    // Строки раскладки: (начало, видимый конец, полный конец) со сдвигом [offset].
    fun breaksOf(layout: TextLayoutResult, offset: Int): List<Triple<Int, Int, Int>> =
        (0 until layout.lineCount).map {
            Triple(
                layout.getLineStart(it) + offset,
                layout.getLineEnd(it, visibleEnd = true) + offset,
                layout.getLineEnd(it) + offset,
            )
        }
    var breaks = breaksOf(
        measurer.measure(text, breakStyle, constraints = Constraints(maxWidth = maxW)),
        0,
    )
    // Строка не должна разрывать диапазон рубий: если диапазон начинается
    // внутри строки и уходит за её конец, строка обрывается перед ним,
    // а остаток текста раскладывается заново с начала диапазона.
    if (ruby.isNotEmpty()) {
        val fixed = ArrayList<Triple<Int, Int, Int>>()
        restart@ while (true) {
            for (i in breaks.indices) {
                val (start, _, end) = breaks[i]
                // Only a span that starts strictly inside the line and runs past its end forces a
                // break. A span that starts at the line start is left as it is, even if it is
                // wider than the line, so each restart begins further along and the loop ends.
                val span = ruby.firstOrNull { it.start > start && it.start < end && it.end > end }
                if (span != null) {
                    // The visible end and the full end both sit at span.start; spaces before it
                    // are trimmed further down.
                    fixed += Triple(start, span.start, span.start)
                    breaks = breaksOf(
                        measurer.measure(
                            text.subSequence(span.start, full.length), breakStyle,
                            constraints = Constraints(maxWidth = maxW),
                        ),
                        span.start,
                    )
                    // Lines already in fixed are kept. The scan restarts over the fresh layout of
                    // the remainder, whose offsets are shifted to span.start.
                    continue@restart
                }
                fixed += breaks[i]
            }
            breaks = fixed
            break
        }
    }
    val list = ArrayList<JustifiedLine>(breaks.size)
    // If no font size is set, 14.sp is used as the em.
    val em = with(density) { (st.fontSize.takeUnless { it == TextUnit.Unspecified } ?: 14.sp).toPx() }
    // Цель растяжения чуть уже доступной ширины — запас под расхождение
    // замера куска строки и его настоящей отрисовки.
    val targetW = maxW - JUSTIFY_EDGE_INSET * em
    val maxShrink = JUSTIFY_MAX_SPACE_SHRINK * em
    var overfull = false
    breaks.forEachIndexed { i, (s, raw, end) ->
        val softWrap = (raw until end).any { full[it] == '\n' }
        var r2 = raw
        while (r2 > s && full[r2 - 1].isWhitespace()) r2--
        var s2 = s
        while (s2 < r2 && full[s2].isWhitespace()) s2++
        if (r2 <= s2) return@forEachIndexed
        // Слово разорвано на границе строки — в конец куска добавляется дефис,
        // и растягивать можно до полной ширины.
        val wordAssembled = r2 in 1..full.lastIndex && isHyphenBreak(full[r2 - 1], full[r2])
        val pieceAnnotated = if (wordAssembled) {
            val bb = AnnotatedString.Builder(text.subSequence(s2, r2))
            // Дефис наследует стиль последней буквы слова.
            val wordRange = text.spanStyles
                .lastOrNull { it.start <= r2 - 1 && r2 - 1 < it.end }
            if (wordRange != null) {
                bb.withStyle(wordRange.item) { append('‐') }
            } else {
                bb.append('‐')
            }
            bb.toAnnotatedString()
        } else {
            text.subSequence(s2, r2)
        }
        // Measured with st on one unwrapped row, so the width is the natural width of the piece.
        val w = measurer.measure(pieceAnnotated, st, softWrap = false).size.width
        val spaces = pieceAnnotated.count { it == ' ' }
        val flush = i == breaks.size - 1 || softWrap
        // Добор до цели на каждый пробел, ужатие не больше maxShrink;
        // строки с flush только ужимаются.
        val lineLimit = if (wordAssembled) maxW.toFloat() else targetW
        val add = if (spaces == 0) 0f
            else {
                val g = (lineLimit - w) / spaces
                // Example with em = 32 px (maxShrink 3.2): lineLimit 300, w 280 and 4 spaces give
                // +5 px per space. A flush line never grows and shrinks by at most 3.2 px per
                // space.
                if (flush) g.coerceIn(-maxShrink, 0f) else g.coerceAtLeast(-maxShrink)
            }
        // This is the planned width, not a measured one. One overfull line makes the caller retry
        // or fall back.
        if (w + add * spaces > maxW) overfull = true
        var shown = spacedOut(pieceAnnotated, add, density)
        // Растянутая строка может оказаться шире расчётной — тогда
        // интервал уменьшается на излишек.
        if (add != 0f) {
            // The divisions by spaces here are safe: add is non-zero only when spaces > 0.
            val over = measurer.measure(shown, st, softWrap = false).size.width - lineLimit
            if (over > 0f) {
                shown = spacedOut(pieceAnnotated, (add - over / spaces).coerceAtLeast(-maxShrink), density)
            }
        }
        list += JustifiedLine(
            from = s2,
            to = r2,
            shown = shown,
        )
    }
    return JustifyResult(list, overfull)
}

/**
 * Текст, выровненный по ширине: каждая строка — отдельный однострочный
 * Text с растянутыми пробелами. Пока ширина неизвестна или растянуть
 * не удалось, показывается обычный Text.
 *
 * [ruby] — чтения, рисуемые стилем [rubyStyle] над своими диапазонами,
 * на [rubyRise] выше верха строки. [onTapOffset] получает смещение
 * нажатого символа в [text].
 */
@Composable
fun JustifiedText(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    onTapOffset: ((Int) -> Unit)? = null,
    ruby: List<RubySpan> = emptyList(),
    rubyStyle: TextStyle = style,
    rubyRise: Dp = 0.dp,
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Без локали переносы по слогам не работают — берётся язык UI.
    val fullStyle = style
        .copy(
            textAlign = TextAlign.Start,
            lineBreak = LineBreak.Paragraph,
            hyphens = Hyphens.Auto,
            localeList = style.localeList ?: LocaleList(appLocaleTag()),
        )
    var width by remember { mutableStateOf(0) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { if (it.width != width) width = it.width },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // width is 0 until the first onSizeChanged, so the first frame shows plain Text.
        if (width <= 0) return@Column Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = fullStyle,
        )
        // Сначала строки разбиваются как у текста по ширине; если какая-то
        // вылезла за край — как у обычного; если и так — растяжки нет.
        val lines = remember(width, text, fullStyle, ruby) {
            // The first pass breaks lines as justified text does. If that overflows, the second
            // pass breaks them as start-aligned text.
            var r = justifyLines(text, width, fullStyle, fullStyle.copy(textAlign = TextAlign.Justify), measurer, density, ruby)
            if (!r.overfull) return@remember r.lines
            r = justifyLines(text, width, fullStyle, fullStyle, measurer, density, ruby)
            // null means neither pass fit, and the plain Text below is shown.
            if (r.overfull) null else r.lines
        }
        if (lines == null) return@Column Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = fullStyle,
        )
        val fullText = text.text
        lines.forEachIndexed { idx, line ->
            key(idx) {
                // The layout is dropped when the text or width changes, so taps and readings never
                // use a stale one.
                var layout by remember(fullText, width) { mutableStateOf<TextLayoutResult?>(null) }
                val tapModifier = if (onTapOffset != null) {
                    // The detector restarts when the line, the width or the callback changes.
                    Modifier.pointerInput(fullText, line, width, onTapOffset) {
                        detectTapGestures { pos ->
                            val l = layout ?: return@detectTapGestures
                            // The shown piece may end in an added hyphen, so the offset is clamped
                            // to the last source character of this line.
                            val local = l.getOffsetForPosition(pos).coerceIn(0, line.to - line.from - 1)
                            onTapOffset(line.from + local)
                        }
                    }
                } else Modifier
                val rubyHere = ruby.filter { it.end > line.from && it.start < line.to }
                // Чтение центрируется над своим диапазоном.
                val rubyModifier = if (rubyHere.isEmpty()) Modifier else Modifier.drawWithContent {
                    drawContent()
                    val l = layout ?: return@drawWithContent
                    val rise = rubyRise.toPx()
                    val lastChar = (line.to - line.from - 1).coerceAtLeast(0)
                    rubyHere.forEach { span ->
                        val a = (span.start - line.from).coerceIn(0, lastChar)
                        val b = (span.end - 1 - line.from).coerceIn(0, lastChar)
                        // Offsets in shown match the source from line.from: letter spacing adds no
                        // characters, and a hyphen is only ever appended after the last one.
                        val box0 = l.getBoundingBox(a)
                        val box1 = l.getBoundingBox(b)
                        val rt = measurer.measure(AnnotatedString(span.reading), rubyStyle)
                        val rx = (box0.left + box1.right) / 2f - rt.size.width / 2f
                        // This is the top-left of the reading, so its top edge sits rubyRise above
                        // the line top.
                        val ry = box0.top - rise
                        drawText(rt, topLeft = Offset(rx, ry))
                    }
                }
                val debugModifier = if (JUSTIFY_DEBUG) Modifier.drawBehind {
                    drawRect(Color.Red, topLeft = Offset(size.width - 2f, 0f), size = Size(2f, size.height))
                    val l = layout ?: return@drawBehind
                    drawRect(Color.Blue, topLeft = Offset(l.getLineRight(0), 0f), size = Size(2f, size.height))
                } else Modifier
                // A single clipped row, so the piece can never wrap to a second line.
                Text(
                    text = line.shown,
                    modifier = Modifier.fillMaxWidth().then(rubyModifier).then(debugModifier).then(tapModifier),
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 1,
                    onTextLayout = { layout = it },
                    style = fullStyle,
                )
            }
        }
    }
}

/**
 * Выровненный по ширине простой строковый текст в текущем стиле.
 */
@Composable
fun JustifiedText(
    text: String,
    fontSize: TextUnit,
    color: Color,
    modifier: Modifier = Modifier,
    lineHeight: TextUnit = TextUnit.Unspecified,
) {
    // An unspecified lineHeight keeps the line height of the current style.
    JustifiedText(
        text = AnnotatedString(text),
        style = LocalTextStyle.current.merge(
            TextStyle(color = color, fontSize = fontSize, lineHeight = lineHeight),
        ),
        modifier = modifier,
    )
}
