/*
 * Draws the style E navigation bar and the quiz and level selector rows, mixing Compose layout
 * with direct android.graphics Paint drawing on Canvas. The menu bar passes its theme colours, two
 * word bitmaps and the pager position to a private content function. That function cuts each tab's
 * word out of the bitmaps using metalWords and blends silver to gold, and inactive to accent
 * colour, as the pager moves. The quiz and level groups lay out tappable cells and report choices
 * only through their callbacks; they hold no selection state of their own. Several helpers measure
 * glyph ink with Paint so text can be centred on its visible pixels, and styleETextInkBounds gets
 * sub-pixel ink bounds by rendering at four times size.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.compose.foundation.Canvas
import androidx.compose.material3.Text
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import com.example.verbtrainer.ui.theme.notoJpAt
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.TextUnit
import kotlin.math.max
import androidx.compose.foundation.selection.toggleable
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import android.graphics.Bitmap
import android.graphics.RectF
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import kotlin.math.ceil
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas

/**
 * Each entry pairs a pixel rectangle in the silver word bitmap with one in the gold bitmap. The
 * two rectangles differ slightly in size and position, but MetalMenuWord scales both into the same
 * destination, so the gold word lands over the silver one. StyleEMenuBarBoxContent addresses the
 * entries by index 0 to 5.
 */
private val metalWords = listOf(
    MetalWord(IntRect(70, 229, 468, 402), IntRect(64, 225, 470, 405)),
    MetalWord(IntRect(552, 229, 1006, 402), IntRect(550, 226, 1011, 404)),
    MetalWord(IntRect(1100, 233, 1472, 404), IntRect(1103, 230, 1483, 408)),
    MetalWord(IntRect(66, 623, 493, 790), IntRect(59, 597, 498, 770)),
    MetalWord(IntRect(584, 621, 981, 796), IntRect(583, 597, 993, 776)),
    MetalWord(IntRect(1082, 620, 1473, 792), IntRect(1085, 597, 1477, 772)),
)

private const val STYLE_E_DUE_MAX = 100f
const val STYLE_E_DUE_RATIO = 0.62f

/**
 * Однострочное меню стиля E: лейблы на фоне легенды словаря (или поверхности темы),
 * прозрачность фона задаётся backgroundAlpha; под меню — тонкий разделитель.
 */
@Composable
fun StyleEMenuBar(
    selected: Int,
    pagePosition: Float,
    onSelect: (Int) -> Unit,
    labels: List<String>,
    dotAt: Int,
    dotColor: Color,
    backgroundAlpha: Float,
) {
    val appTheme = LocalAppTheme.current
    val dark = appTheme == AppTheme.DARK
    val palette = dictPalette(appTheme)
    // When the theme has no dictionary palette (dictPalette gives null), the bar falls back to the
    // Material surface colour.
    val barBg = palette?.legendBg ?: MaterialTheme.colorScheme.surface
    // Only the dark theme takes its accent and inactive colours from LocalMenuStyle; every other
    // theme uses two fixed colours.
    val accent = if (dark) LocalMenuStyle.current.accent else Color(0xFFEF2929)
    val inactive = if (dark) LocalMenuStyle.current.textSecondary else Color(0xFF757472)
    // Для русского языка в меню два пункта, для остальных — пять.
    val count = if (LocalStrings.current.lang == AppLanguage.RU) 2 else 5
    // These two bitmaps are the sources for every tab's word; metalWords holds the rectangles cut
    // from them.
    val katakanaSilver = ImageBitmap.imageResource(id = R.drawable.menu_katakana_silver)
    val katakanaGold = ImageBitmap.imageResource(id = R.drawable.menu_katakana_gold)
    // backgroundAlpha multiplies the colour's own alpha rather than replacing it, so 0.5 applied
    // to a colour with alpha 0.8 gives 0.4.
    Surface(color = barBg.copy(alpha = barBg.alpha * backgroundAlpha)) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The 10dp padding sits on the BoxWithConstraints itself, so maxWidth inside it
            // already excludes the padding and the tab math divides only the inner width.
            BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
                // count is passed as the word index for tab 1, so tab 1 shows metalWords[2] for
                // Russian and metalWords[5] otherwise. katakanaSilver and katakanaGold become
                // stamp and mask, and inactive and accent become the two ends of the colour blend.
                StyleEMenuBarBoxContent(labels, count, selected, pagePosition, inactive, accent, onSelect, katakanaSilver, katakanaGold, dotAt, dotColor)
            }
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
        }
    }
}

// Lays out the tabs of the style E menu bar inside a BoxWithConstraints: it spaces the
// word images evenly across the bar, tints the tabs by how close they are to the
// selection and draws each tab's word image and caption.
@Composable
private fun BoxWithConstraintsScope.StyleEMenuBarBoxContent(
    tabs: List<String>,
    navigationWord: Int,
    selectedIndex: Int,
    selectedFraction: Float,
    leftIconColor: Color,
    rightIconColor: Color,
    onSelect: (Int) -> Unit,
    stamp: ImageBitmap,
    mask: ImageBitmap,
    leftIconIndex: Int,
    leftPaintColor: Color
) {
    val density = LocalDensity.current
    // Maps each tab position to a metalWords index: position 1 takes navigationWord, position 2
    // takes 1, and every other position keeps its own index clamped to 0..4. With five tabs the
    // indices are 0, navigationWord, 1, 3, 4.
    val navigationWords = tabs.indices.map { index ->
        when (index) {
            1 -> navigationWord
            2 -> 1
            else -> index.coerceIn(0, 4)
        }
    }
    // barWidth is the inner width after the padding, and each tab gets an equal share of it;
    // coerceAtLeast(1) keeps an empty tab list from dividing by zero.
    val barWidth = with(density) { maxWidth.toPx() }
    val widthPerTab = barWidth / tabs.size.coerceAtLeast(1)
    // Predicts each word's drawn width with the same fit MetalMenuWord uses: the tab width minus
    // 8dp (3dp canvas padding on each side plus 2dp) and a 22dp height, rounded to whole pixels,
    // then trimmed by four source pixels' worth. Worked example: a 400×175 px rectangle in a 100
    // px tab at density 2. The width limit gives 84/400 = 0.21 and the height limit 44/175 ≈
    // 0.251. The scale is 0.21, the width 84, trimmed to 84 × 396/400 ≈ 83.2.
    val imageWidths = navigationWords.map { word ->
        val metal = metalWords[word].silver
        val scale = min(
            (widthPerTab - with(density) { 8.dp.toPx() }).coerceAtLeast(1f) / metal.width,
            with(density) { 22.dp.toPx() } / metal.height
        )
        val fitToPixels = (metal.width * scale).roundToInt().coerceAtLeast(1).toFloat()
        fitToPixels * (metal.width - 4f) / metal.width
    }
    // fitToStart begins as the margin that centres the first word in its tab, and fitToShifts then
    // advances it word by word; fitToEnd is the same margin for the last word.
    var fitToStart = (widthPerTab - (imageWidths.firstOrNull() ?: 0f)) / 2f
    val fitToEnd = (widthPerTab - (imageWidths.lastOrNull() ?: 0f)) / 2f
    // Spreads the remaining width evenly between the words, so the first and last words stay
    // centred in their tabs and every gap between neighbouring words is equal; a single word gets
    // no gap.
    val justifyGap = if (imageWidths.size > 1)
        (barWidth - fitToStart - fitToEnd - imageWidths.sum()) / (imageWidths.size - 1)
    else 0f
    // Each shift moves a word from its tab's centre to its justified centre. With barWidth 400,
    // five 80 px tabs and every word 60 wide, both margins are 10 and the gap is (400 − 20 − 300)
    // / 4 = 20. Word 1 then starts at 90 with its centre at 120, exactly its tab centre, so every
    // shift is zero. Only unequal word widths produce non-zero offsets.
    val fitToShifts = imageWidths.mapIndexed { index, width ->
        val shift = fitToStart + width / 2f - (index + 0.5f) * widthPerTab
        fitToStart += width + justifyGap
        with(density) { shift.toDp() }
    }
    // selectableGroup marks the Role.Tab cells as one set for accessibility services.
    Row(
        Modifier
            .fillMaxWidth()
            .height(49.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        tabs.forEachIndexed { index, label ->
            var stackedLabel = label
            val metal = metalWords[navigationWords[index]]
            // Measures how close this tab is to the pager position: 1 at the tab, falling linearly
            // to 0 one tab away, after the position is clamped to the tab range. With
            // selectedFraction 1.3, tab 1 gets 0.7, tab 2 gets 0.3 and every other tab 0.
            val smoothedSelectedFraction = (1f - abs(
                selectedFraction.coerceIn(0f, tabs.lastIndex.coerceAtLeast(0).toFloat()) - index
            )).coerceIn(0f, 1f)
            // The caption colour and the gold overlay follow the same closeness value, so text and
            // word brighten together during a swipe.
            val color = lerp(leftIconColor, rightIconColor, smoothedSelectedFraction)
            Column(
                Modifier
                .weight(1f)
                .fillMaxHeight()
                .selectable(
                    selected = index == selectedIndex,
                    role = Role.Tab,
                    onClick = { onSelect(index) }
                )
                .padding(top = 2.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The closeness value is handed over as a lambda and read inside the draw block.
                // Only the tab whose index equals leftIconIndex gets the dot colour; every other
                // tab passes null and draws no dot.
                MetalMenuWord(
                    stamp,
                    mask,
                    metal,
                    { smoothedSelectedFraction },
                    if (index == leftIconIndex) leftPaintColor else null,
                    Modifier.offset(x = fitToShifts[index])
                )
                // Positions 1 and 2 replace their incoming label with the tr results; every other
                // tab shows its label unchanged.
                if (index == 1) stackedLabel = tr("Quiz", "Тест")
                else if (index == 2) stackedLabel = tr("Grammar", "Грамматика")
                // The caption gets the same horizontal shift as its word, so the two stay lined
                // up.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .offset(x = fitToShifts[index])
                ) {
                    StyleEMenuCaption(stackedLabel, color)
                }
            }
        }
    }

}

/**
 * Stops of the green–yellow–red scale used by styleEDueColor.
 */
private val StyleEDueGreen = Color(0xFF43A047)
private val StyleEDueYellow = Color(0xFFFBC02D)
private val StyleEDueRed = Color(0xFFE53935)

@Composable
private fun StyleEMenuCaption(
    caption: String,
    color: Color,
) {
    // The caption is measured at its base size on one line, then shrunk so it fits the available width.
    val style = LocalTextStyle.current.merge(TextStyle(
        color = color,
        fontSize = 10.7.sp,
        fontWeight = FontWeight.Normal,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    ))
    val probe = rememberTextMeasurer().measure(
        caption,
        style = style,
        softWrap = false,
        maxLines = 1,
    )
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Ratio of the available width to the caption's natural width, capped at 1 so captions
        // only ever shrink. A caption 120 px wide in a 90 px box gets 0.75, so 10.7sp becomes
        // about 8.0sp and the 14sp line height becomes 10.5sp. coerceAtLeast(1) guards against the
        // zero width of an empty caption.
        val fit = (with(density) { maxWidth.toPx() } / probe.size.width.coerceAtLeast(1))
            .coerceAtMost(1f)
        // The explicit fontSize and lineHeight arguments take precedence over the values in the
        // merged style, so only the scaled size is used.
        Text(
            text = caption,
            fontSize = 10.7.sp * fit,
            lineHeight = 14.sp * fit,
            softWrap = false,
            maxLines = 1,
            style = style,
        )
    }
}

@Composable
private fun MetalMenuWord(
    silver: ImageBitmap,
    gold: ImageBitmap,
    word: MetalWord,
    goldAlpha: () -> Float,
    dotColor: Color?,
    modifier: Modifier = Modifier,
) {
    // The canvas is the tab width minus 3dp on each side and 26dp tall; the word is fitted to at
    // most 22dp of that height and centred.
    Canvas(
        modifier = modifier.fillMaxWidth().height(26.dp).padding(horizontal = 3.dp)
    ) {
        val sourceWidth = word.silver.width.toFloat()
        val sourceHeight = word.silver.height.toFloat()
        // Fit the silver word into the canvas width and a 22dp height, keeping its aspect ratio.
        val scale = minOf(
            (size.width - 2.dp.toPx()).coerceAtLeast(1f) / sourceWidth,
            22.dp.toPx() / sourceHeight
        )
        // Rounding to whole pixels, with a minimum of 1, matches the rounding in
        // StyleEMenuBarBoxContent, whose shift math relies on this width.
        val destWidth = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
        val destHeight = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
        // Left and top are rounded so the bitmap is drawn on whole pixels, centred in the canvas.
        val destLeft = ((size.width - destWidth) / 2f).roundToInt()
        val destTop = ((size.height - destHeight) / 2f).roundToInt()
        drawImage(
            image = silver,
            srcOffset = IntOffset(word.silver.left, word.silver.top),
            srcSize = IntSize(word.silver.width, word.silver.height),
            dstOffset = IntOffset(destLeft, destTop),
            dstSize = IntSize(destWidth, destHeight),
            filterQuality = FilterQuality.High,
        )
        // Gold is drawn over silver into the same destination, so this alpha crossfades the two;
        // at 0 the gold draw is skipped.
        val alpha = goldAlpha().coerceIn(0f, 1f)
        if (alpha > 0f) {
            // The gold source rectangle can differ in size from the silver one; drawImage
            // stretches it into the destination size derived from silver.
            drawImage(
                image = gold,
                srcOffset = IntOffset(word.gold.left, word.gold.top),
                srcSize = IntSize(word.gold.width, word.gold.height),
                dstOffset = IntOffset(destLeft, destTop),
                dstSize = IntSize(destWidth, destHeight),
                alpha = alpha,
                filterQuality = FilterQuality.High,
            )
        }

        // The dot sits just right of the word's top-right corner, one radius plus 1dp past the
        // word's right edge. Its x is clamped so the circle stays inside the canvas.
        if (dotColor != null) {
            val radius = 1.75.dp.toPx()
            drawCircle(
                dotColor,
                radius,
                Offset(
                    (destLeft + destWidth + radius + 1.dp.toPx()).coerceAtMost(size.width - radius),
                    destTop + radius
                )
            )
        }
    }
}

// Blends green to yellow to red as the due count rises from 0 to 100.
fun styleEDueColor(due: Int): Color {
    // Negative counts act as 0 and counts above 100 act as 100. due 25 gives t 0.25, halfway from
    // green to yellow; due 75 gives t 0.75, halfway from yellow to red.
    val t = due.coerceAtLeast(0).toFloat().coerceAtMost(100f) / 100f
    return if (t <= 0.5f) lerp(StyleEDueGreen, StyleEDueYellow, t * 2f)
    else lerp(StyleEDueYellow, StyleEDueRed, (t - 0.5f) * 2f)
}

/**
 * Builds a row of five numbered cells with their due counts, followed by an ALL cell. Tapping a
 * number calls onSelect with 1 to 5, and tapping ALL calls onSelect(0). The cell whose number
 * equals runningSection draws its text in a fixed per-theme colour.
 */
@Composable
fun StyleEQuizCategoryGroup(
    section: Int,
    dueCounts: List<Int>,
    runningSection: Int,
    onSelect: (Int) -> Unit
) {
    val theme = LocalAppTheme.current
    // The dark theme's outline alpha is three times the light one.
    val outlineAlpha = if (theme == AppTheme.DARK) 0.48f else 0.16f
    val borderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = outlineAlpha)
    // Screen background, darkened slightly so the group stands out from it
    val containerColor = lerp(
        (dictPalette(theme)?.screenBg ?: MaterialTheme.colorScheme.background).copy(alpha = 1f),
        Color.Black,
        0.045f
    )
    // The family is built once per composition and is used for every number, every count and the
    // ALL label.
    val quizCategoryFontFamily = remember { notoJpAt(650) }
    val fontResolver = LocalFontFamilyResolver.current
    // On Android, resolve returns a State whose value is a Typeface, hence the cast.
    val typeface = fontResolver.resolve(
        quizCategoryFontFamily,
        FontWeight.Normal,
        FontStyle.Normal
    ).value as Typeface
    val paint = remember(typeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
        }
    }
    val bounds = remember { Rect() }
    val density = LocalDensity.current
    val textSizePx = with(density) { 13.sp.toPx() }
    // The 16dp side padding comes after fillMaxWidth, so the rounded outline is inset by that much
    // from the parent's edges.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 5.dp)
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
        ) {
            val gap = 0.dp
            val labelWidth = 52.dp
            // Each number cell is a fifth of the width left after the 52dp ALL column; with
            // maxWidth 352dp a cell is 60dp wide.
            val categoryWidth = remember(maxWidth, maxHeight, gap, labelWidth) {
                Modifier
                    .width(((this@BoxWithConstraints.maxWidth - labelWidth - gap).value / 5f).dp)
                    .fillMaxHeight()
            }
            // This one-cell-wide Box filled with the border colour is composed before the Row, so
            // it is drawn beneath the cells.
            categoryWidth.let { base ->
                Box(
                    base
                        .background(borderColor)
                        .drawBehind {
                            // Both rectangles sit 1dp left of where the ALL column starts, with
                            // that position measured from the full maxWidth rather than from this
                            // Box's own width.
                            val lineWidth = 1.4.dp.toPx()
                            val nubTop = 5.6.dp.toPx()
                            val nubBottom = 18.4.dp.toPx()
                            val x = (this@BoxWithConstraints.maxWidth - 52.dp) - 1.dp
                            drawRect(
                                color = containerColor,
                                topLeft = Offset(x.toPx(), 0f),
                                size = Size(width = lineWidth, height = this.size.height)
                            )
                            drawRect(
                                color = containerColor,
                                topLeft = Offset(x.toPx(), nubTop),
                                size = Size(width = lineWidth, height = nubBottom - nubTop)
                            )
                        }
                )
                // Five number cells, then the ALL cell; together their widths come to maxWidth
                // minus 1dp.
                Row {
                repeat(5) { index ->
                    Surface(
                        color = if (index + 1 == runningSection) containerColor else containerColor,
                        contentColor = if (index + 1 == runningSection) {
                            when (theme) {
                                AppTheme.DARK -> Color(0xFFF6F7FB)
                                AppTheme.RETRO -> Color(0xFFF3E5B7)
                                else -> Color(0xFF111111)
                            }
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        shape = RectangleShape,
                        border = null,
                        modifier = Modifier
                            .width(((this@BoxWithConstraints.maxWidth - labelWidth - gap).value / 5f).dp)
                            .fillMaxHeight()
                            .padding(end = if (index < 4) gap else 0.dp)
                            .clickable { onSelect(index + 1) }
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            if (index + 1 == runningSection) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(containerColor)
                                )
                            }
                            // Fixed paddings pin the number to the top and the due count to the
                            // bottom of the 30dp cell, instead of centring them.
                            Text(
                                text = (index + 1).toString(),
                                style = MaterialTheme.typography.labelLarge,
                                fontFamily = quizCategoryFontFamily,
                                fontWeight = FontWeight(650),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.TopCenter)
                                    .padding(top = 8.5.dp),
                                textAlign = TextAlign.Center
                            )
                            // A missing entry in dueCounts counts as 0, and any count of 0 or less
                            // is shown as a dash.
                            val dueCount = dueCounts.getOrElse(index) { 0 }
                            Text(
                                text = if (dueCount <= 0) "-" else dueCount.toString(),
                                textAlign = TextAlign.Center,
                                fontFamily = quizCategoryFontFamily,
                                fontWeight = FontWeight(650),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.BottomCenter)
                                    .padding(bottom = 3.5.dp),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
                Box(
                    modifier = Modifier
                        .width((52.dp - 1.dp))
                        .fillMaxHeight()
                        .clickable { onSelect(0) },
                    contentAlignment = Alignment.Center,
                    content = { Text(text = "ALL", style = MaterialTheme.typography.labelMedium, fontFamily = quizCategoryFontFamily, fontWeight = FontWeight(650)) }
                )
                }
            }
        }
    }
}

// Colours of the bottom-of-bar due indicator gradient.
private val STYLE_E_DUE_GREEN = Color(0xFF43A047)
private val STYLE_E_DUE_YELLOW = Color(0xFFFBC02D)
private val STYLE_E_DUE_RED = Color(0xFFE53935)

// Height of the due-progress stripe.
private val STYLE_E_DUE_STRIPE = 2.dp

/**
 * Segmented bar with one cell per quiz section. Each cell uses the section colour as a
 * tinted background, the word for the section, and a bottom-of-bar due indicator
 * (no due stripe for the default section 4).
 */
@Composable
fun StyleEQuizCategoryGroup(
    selectedSection: Int,
    lastSection: Int,
    theme: AppTheme,
    percents: List<Int>,
    rowBg: Color,
    dividerColor: Color,
    wordFontSize: TextUnit,
    onSectionSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // paint and bounds survive recomposition, and the measuring below overwrites their text size
    // and bounds each time.
    val density = LocalDensity.current
    val paint = remember { Paint() }
    val bounds = remember { Rect() }
    val baseTextSize = with(density) { wordFontSize.toPx() }
    BoxWithConstraints(modifier = modifier) {
        val sectionPad = with(density) { 4.dp.toPx() }
        val dividerPx = with(density) { 1.dp.toPx() }
        val edgePad = with(density) { 2.dp.toPx() }
        // Unscaled word widths and the tallest word height at the base text size.
        var maxTextHeight = 1f
        // Measures every section word at the base size: width from measureText (advance width) and
        // height from getTextBounds (ink), keeping the tallest ink height. maxTextHeight starts at
        // 1 so the height ratio below never divides by zero.
        val wordWidths = QUIZ_SECTION_ORDER.map { section ->
            val word = styleECategoryWord(section)
            paint.textSize = baseTextSize
            val width = paint.measureText(word)
            paint.getTextBounds(word, 0, word.length, bounds)
            maxTextHeight = max(maxTextHeight, bounds.height().toFloat())
            width
        }
        // constraints.maxWidth is this box's width in pixels, so all the cell math below is in
        // pixels.
        val totalWidth = constraints.maxWidth.toFloat()
        // The words get what remains after each cell's 4dp padding, the 1dp dividers between cells
        // and a single 2dp edge pad. For five words at density 2 that is the total minus 40 + 8 +
        // 4 px.
        val availableForText = (totalWidth -
            (wordWidths.size * sectionPad + (wordWidths.size - 1) * dividerPx + edgePad)).coerceAtLeast(0f)
        // Per-category uniform font scale (assigned once for all bars) so every word
        // shares the same font size and fits both the width and the height.
        val fontScale = min(
            1f,
            min(
                availableForText / wordWidths.sum().coerceAtLeast(1f),
                (constraints.maxHeight - sectionPad).coerceAtLeast(0f) / maxTextHeight
            )
        ).coerceAtLeast(0.01f)
        // A cell's natural width is its scaled word plus padding, with the edge pad added to the
        // first cell and a divider to all but the last. The font scale is capped at 1 and floored
        // at 0.01: 300 px of words in 240 px of space gives 0.8, unless the height limit is
        // smaller.
        val cellWidths = wordWidths.mapIndexed { index, width ->
            width * fontScale + sectionPad +
                (if (index == 0) edgePad else 0f) +
                (if (index < wordWidths.lastIndex) dividerPx else 0f)
        }
        // Leftover width is shared equally by all cells except the first.
        val extra = (totalWidth - cellWidths.sum()).coerceAtLeast(0f) / (cellWidths.size - 1)
        // Cell widths become Row weights, which sum to totalWidth, so each cell gets its pixel
        // width. With totalWidth 300 and five cells summing to 260, extra is 40 / 4 = 10, and
        // every cell after the first grows by 10 px.
        Row(modifier = Modifier.fillMaxSize().selectableGroup()) {
            QUIZ_SECTION_ORDER.forEachIndexed { index, section ->
                val isSelected = section == selectedSection
                // With the default section 4 selected, the last section gets a lighter tint.
                val isLast = selectedSection == 4 && section == lastSection && !isSelected
                val color = quizSectionColor(theme, section)
                // percents is indexed by section value, not by position in QUIZ_SECTION_ORDER.
                // Section 4 always gets 0, and a missing entry counts as 0.
                val duePct = if (section == 4) 0 else percents.getOrElse(section) { 0 }
                // A selected cell gets a 22% tint of its section colour, and the last section
                // (while 4 is selected) gets a 10% tint, both flattened onto rowBg. All other
                // cells stay transparent, so rowBg shows through.
                val bg = when {
                    isSelected -> color.copy(alpha = 0.22f).compositeOver(rowBg)
                    isLast -> color.copy(alpha = 0.1f).compositeOver(rowBg)
                    else -> Color.Transparent
                }
                Box(
                    modifier = Modifier
                        .weight((cellWidths[index] + if (index > 0) extra else 0f).coerceAtLeast(0.01f))
                        .fillMaxHeight()
                        .background(bg)
                        .drawBehind {
                            // Section 4 gets no stripe and no delimiters, only the right-edge
                            // divider.
                            if (section != 4) {
                                // The stripe stops short of the divider on every cell except the
                                // last.
                                val barWidth = (size.width -
                                    if (index < QUIZ_SECTION_ORDER.lastIndex) dividerPx else 0f
                                ).coerceAtLeast(0f)
                                val barHeight = STYLE_E_DUE_STRIPE.toPx().coerceAtMost(size.height)
                                // duePct is clamped to 0..100 before it becomes a fraction; at 0
                                // no stripe is drawn.
                                val fillFraction = duePct.coerceAtLeast(0).coerceAtMost(100) / 100f
                                if (fillFraction > 0f && barWidth > 0f) {
                                    // The gradient spans the whole cell but only the filled part
                                    // is drawn, so the colour where the fill ends shows how full
                                    // it is: 50% ends at yellow and 100% at red.
                                    val brush = Brush.horizontalGradient(
                                        listOf(STYLE_E_DUE_GREEN, STYLE_E_DUE_YELLOW, STYLE_E_DUE_RED),
                                        startX = 0f, endX = barWidth
                                    )
                                    drawRect(
                                        brush,
                                        Offset(0f, size.height - barHeight),
                                        Size(barWidth * fillFraction, barHeight)
                                    )
                                }
                                // Three equally spaced delimiters at 25 / 50 / 75 %. They sit on top
                                // of the stripe and run from the bottom edge up past the stripe.
                                val dividerWidth = 0.5.dp.toPx()
                                // The delimiters rise 1dp above the stripe, so they stay visible
                                // even where the stripe is empty.
                                val dividerHeight = (barHeight + 1.dp.toPx()).coerceAtMost(size.height)
                                // Each mark's position is a fraction of barWidth, and half the
                                // delimiter width is subtracted so the mark is centred on that
                                // point.
                                listOf(0.25f, 0.5f, 0.75f).forEach { frac ->
                                    drawRect(
                                        color = dividerColor,
                                        Offset(barWidth * frac - dividerWidth / 2f, size.height - dividerHeight),
                                        Size(dividerWidth, dividerHeight)
                                    )
                                }
                            }
                            // Single vertical inter-cell divider along the right edge of this
                            // bar, over the full height.
                            if (index < QUIZ_SECTION_ORDER.lastIndex) {
                                drawRect(
                                    color = dividerColor,
                                    Offset(size.width - dividerPx, 0f),
                                    Size(dividerPx, size.height)
                                )
                            }
                        }
                        // The whole bar is the hit target, so tapping anywhere inside
                        // re-selects that category.
                        .selectable(
                            selected = isSelected,
                            onClick = { onSectionSelect(section) },
                            role = Role.RadioButton
                        )
                ) {
                    // showDueCount is false, so the cell draws only the word; the due value still
                    // reaches StyleEQuizCategory's contentDescription, and every cell shares the
                    // same fontScale.
                    StyleEQuizCategory(
                        section,
                        duePct,
                        color,
                        isSelected,
                        fontScale,
                        Modifier
                            .fillMaxSize()
                            // The default section gets 1 dp extra padding on both sides;
                            // all but the last cell leave 1 dp extra room at the end for the divider.
                            .padding(
                                start = if (section == 4) 3.dp else 2.dp,
                                top = 2.dp,
                                end = (if (index < QUIZ_SECTION_ORDER.lastIndex) 3.dp else 2.dp)
                                    + if (section == 4) 1.dp else 0.dp,
                                bottom = 2.dp
                            ),
                        false
                    )
                }
            }
        }
    }
}

// Level selector row: a surface with one toggle cell per level, each
// cell tinted when its level is selected.
@Composable
fun StyleELevelGroup(
    levels: List<String>,
    selected: Collection<String>,
    modifier: Modifier = Modifier,
    singleSelection: Boolean = false,
    onToggle: (String) -> Unit
) {
    val theme = LocalAppTheme.current
    val border = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.16f)
    // The text colour comes from the dictionary palette when there is one, otherwise from
    // onSurface.
    val textColor = dictPalette(theme)?.cardText ?: MaterialTheme.colorScheme.onSurface
    val selectedFill = Color.Transparent
    // Uses the same background recipe as the quiz group: the opaque screen colour nudged 4.5%
    // toward black.
    val groupFill = lerp(
        (dictPalette(theme)?.screenBg ?: MaterialTheme.colorScheme.background).copy(alpha = 1f),
        Color.Black,
        0.045f
    )
    val groupBorder = border
    Surface(
        modifier = modifier.height(30.dp),
        shape = RoundedCornerShape(8.dp),
        color = groupFill,
        border = BorderStroke(1.dp, groupBorder)
    ) {
        // selectableGroup is added only in single-selection mode, where the cells act as radio
        // buttons; in multi-selection mode each cell is an independent checkbox.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (singleSelection) Modifier.selectableGroup() else Modifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            levels.forEachIndexed { index, level ->
                val checked = level in selected
                val levelColor = levelColorFor(theme, level)
                // The selected fill is 22% of the level colour flattened onto the group fill, so
                // the result is opaque.
                val selectedColor = levelColor.copy(alpha = 0.22f).compositeOver(groupFill)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(30.dp)
                        .background(if (checked) selectedColor else selectedFill)
                        .drawBehind {
                            // Divider between cells and an underline in the level colour when selected
                            val strokeWidth = 1.dp.toPx()
                            // The divider is centred half a stroke inside the right edge, so the
                            // whole 1dp line lands within the cell; the last cell has no divider.
                            if (index < levels.lastIndex) {
                                drawLine(
                                    color = border,
                                    start = Offset(size.width - strokeWidth / 2f, 0f),
                                    end = Offset(size.width - strokeWidth / 2f, size.height),
                                    strokeWidth = strokeWidth
                                )
                            }
                            // The 2dp underline is centred 1dp above the bottom, so it covers
                            // exactly the bottom 2dp of the cell.
                            if (checked) {
                                drawLine(
                                    color = levelColor,
                                    start = Offset(0f, size.height - strokeWidth),
                                    end = Offset(size.width, size.height - strokeWidth),
                                    strokeWidth = 2f * strokeWidth
                                )
                            }
                        }
                        .then(
                            if (singleSelection) {
                                // Both modes call onToggle with the level; the caller decides
                                // whether that replaces the selection or flips it.
                                Modifier.selectable(
                                    selected = checked,
                                    onClick = { onToggle(level) },
                                    role = Role.RadioButton
                                )
                            } else {
                                Modifier.toggleable(
                                    value = checked,
                                    onValueChange = { onToggle(level) },
                                    role = Role.Checkbox
                                )
                            }
                        )
                        .padding(horizontal = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // This call resolves to the single-colour StyleEInkText, which starts the
                    // level's ink at the left edge of the padded box and centres it vertically.
                    StyleEInkText(
                        text = level,
                        color = textColor,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(30.dp),
                        fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * Draws one quiz category label: the category word with an optional, smaller due count after it.
 * The text is centred by hand so the two parts can be coloured and sized differently.
 */
@Composable
fun StyleEQuizCategory(
    section: Int, due: Int, color: Color, active: Boolean,
    fontScale: Float = 1f,
    modifier: Modifier = Modifier.fillMaxWidth().height(30.dp).padding(2.dp),
    showDueCount: Boolean = true,
) {
    // jp is the section word. d is the due label with a leading space, and it is empty when counts
    // are hidden or due is 0 or less.
    val jp = styleECategoryWord(section)
    val d = if (showDueCount && due > 0) " ${quizDueLabel(due)}" else ""
    // Active categories use weight 650 and inactive ones 500; keying remember on active rebuilds
    // the family only when that flips.
    val familyName = remember(active) { notoJpAt(if (active) 650 else 500) }
    val resolver = LocalFontFamilyResolver.current
    val typeface = resolver.resolve(familyName, FontWeight.Normal, FontStyle.Normal).value as Typeface
    // The due-count paint starts as a copy of the main paint, so both share the typeface.
    val paints = remember(typeface) {
        val main = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }
        main to Paint(main)
    }
    val area = remember { Rect() }
    // The due label uses one fixed colour per theme, separate from the category colour.
    val desc = LocalAppTheme.current.let { t -> Color(if (t == AppTheme.DARK) 0xFFF4BF60L else 0xFF9C6610L) }
    // The accessibility text uses the section name rather than the drawn word, appends the due
    // count when it is positive, and is set even when showDueCount is false.
    var descText = quizSectionName(section)
    if (due > 0) descText = "$descText: $due"
    val ge = Modifier.semantics { contentDescription = descText }
    Canvas(modifier = modifier.then(ge)) {
        val (mainPaint, descPaint) = paints
        // The text size follows the fontScale shared by the category group.
        mainPaint.textSize = 13.sp.toPx() * fontScale
        descPaint.textSize = mainPaint.textSize * 0.62f
        val baseShift = mainPaint.textSize * 0.22f // drop the due count below the baseline
        // Only the word's ink bounds set the vertical position; the smaller due label is not
        // included.
        mainPaint.getTextBounds(jp, 0, jp.length, area)
        val mainW = mainPaint.measureText(jp)
        val descW = descPaint.measureText(d)
        val x = (size.width - mainW - descW) / 2f  // centre the (JP + due) run as a whole
        // Centres the word's ink box. With a 26 px height and ink top −10 and bottom 2, the
        // baseline is (26 − 12) / 2 + 10 = 17, so the ink spans 7 to 19.
        val base = (size.height - area.height()) / 2f - area.top
        mainPaint.color = color.toArgb()
        descPaint.color = desc.toArgb()
        drawContext.canvas.nativeCanvas.apply {
            drawText(jp, x, base, mainPaint)
            // The due label starts at the word's advance width, directly after it.
            if (d.isNotEmpty()) drawText(d, x + mainW, base + baseShift, descPaint)
        }
    }
}

/** The user-visible category word for a section index; unknown sections fall back to ゼンブ. */
private fun styleECategoryWord(section: Int): String = listOf("カツヨウ","ブンポウ","タンゴ","ジョスウシ").getOrElse(section) { if (section == 5) "ジタ" else "ゼンブ" }

/**
 * Draws, on one line, a 14sp label at the left, then 12sp text shortened to fit, an optional
 * outlined square count badge and an optional 10sp trailing text flush right. inkBounds caches ink
 * rectangles by string and text size, because styleETextInkBounds renders a bitmap for every call.
 * Every paint passed in is mutated.
 */
private fun DrawScope.styleEMixedCategoryLabel(
    mainPaint: Paint,
    smallPaint: Paint,
    textColor: Color,
    inkBounds: MutableMap<Pair<String, Float>, RectF>,
    label: String,
    count: Int?,
    text: String,
    offsetDp: Float,
    categoryId: Int,
    countPaint: Paint,
    countColor: Color,
    trailingText: String,
    trailingPaint: Paint,
    trailingColor: Color,
    trailingBeforeComma: Boolean
) {
    val paint = mainPaint
    paint.textSize = 14.sp.toPx()
    smallPaint.textSize = 12.sp.toPx()
    paint.color = textColor.toArgb()
    smallPaint.color = textColor.toArgb()
    val labelInk = inkBounds.getOrPut(label to paint.textSize) {
        styleETextInkBounds(label, paint)
    }
    // labelW adds a 6dp gap to the label's advance width and is where the text starts.
    val labelW = paint.measureText(label) + 6.dp.toPx()

    // Without a count, the badge takes no room.
    val countSize = if (count != null) 18.dp.toPx() else 0f
    val countSpacing = if (count != null) 4.dp.toPx() else 0f
    val countGap = countSize + countSpacing
    val availW = (size.width - labelW - countGap).coerceAtLeast(0f)

    // Shorten the text with an ellipsis until it fits beside the label and the count badge
    var t = text
    // Text that already fits is left unchanged. Otherwise characters are dropped from the end
    // until the text plus an ellipsis fits; if even the ellipsis alone is too wide, the text
    // becomes empty. With room for exactly six equal-width glyphs, a ten-letter word becomes its
    // first five letters plus the ellipsis.
    if (smallPaint.measureText(t) > availW) {
        while (t.isNotEmpty() && smallPaint.measureText("$t…") > availW) {
            t = t.dropLast(1)
        }
        t = if (smallPaint.measureText("$t…") <= availW) "$t…" else ""
    }

    val tInk = inkBounds.getOrPut(t to smallPaint.textSize) {
        styleETextInkBounds(t, smallPaint)
    }
    // Centres the label's ink vertically, using the cached sub-pixel bounds.
    val baseline = (size.height - labelInk.height()) / 2f - labelInk.top
    // Places the text so its ink bottom lines up with the label's ink bottom, then moves it down
    // by offsetDp.
    val y = labelInk.bottom + baseline - tInk.bottom + offsetDp.dp.toPx()

    drawContext.canvas.nativeCanvas.drawText(label, 0f, baseline, paint)
    // For category 5, align on the text without the letter '\u0440' so its descender does not lift the baseline
    val adjustedY = if (categoryId == 5 && t.contains('\u0440')) {
        val strippedInk = inkBounds.getOrPut(t.replace("\u0440", "") to smallPaint.textSize) {
            styleETextInkBounds(t.replace("\u0440", ""), smallPaint)
        }
        // In this case the alignment uses the bounds of the text with that letter removed plus a
        // fixed 2dp drop, and offsetDp is not applied.
        baseline + labelInk.bottom - strippedInk.bottom + 2.dp.toPx()
    } else y
    if (t.isNotEmpty()) drawContext.canvas.nativeCanvas.drawText(t, labelW, adjustedY, smallPaint)

    if (count != null) {
        // The badge starts 4dp after the shortened text and is centred vertically.
        val badgeStartX = smallPaint.measureText(t) + labelW + countSpacing
        val badgeY = (size.height - countSize) / 2f
        val strokeWidth = 1.dp.toPx()
        val halfStroke = strokeWidth / 2f
        // The outline is inset by half the stroke width, so the 1dp line stays within the 18dp
        // square.
        drawRect(
            color = textColor,
            topLeft = Offset(badgeStartX + halfStroke, badgeY + halfStroke),
            size = Size(
                (countSize - strokeWidth).coerceAtLeast(0f),
                (countSize - strokeWidth).coerceAtLeast(0f)
            ),
            style = Stroke(width = strokeWidth)
        )
        // Negative counts show as 0. Counts with three or more digits start at 8sp and shorter
        // ones at 9sp, then the text shrinks to fit the square less 2dp.
        val countText = count.coerceAtLeast(0).toString()
        countPaint.textSize = if (countText.length > 2) 8.sp.toPx() else 9.sp.toPx()
        val countScale = minOf(1f, (countSize - 2.dp.toPx()).coerceAtLeast(0f) / countPaint.measureText(countText).coerceAtLeast(1f))
        countPaint.textSize *= countScale
        countPaint.color = countColor.toArgb()
        val countInk = inkBounds.getOrPut(countText to countPaint.textSize) { styleETextInkBounds(countText, countPaint) }
        // Centres the count's ink, not its advance box, inside the square.
        val countX = badgeStartX + (countSize - countInk.width()) / 2f - countInk.left
        val countY = badgeY + (countSize - countInk.height()) / 2f - countInk.top
        drawContext.canvas.nativeCanvas.drawText(countText, countX, countY, countPaint)
    }

    if (trailingText.isNotEmpty()) {
        trailingPaint.textSize = 10.sp.toPx()
        // The trailing text is scaled to fit what is left after the label, the text and the badge,
        // minus a 12dp gap. When no room is left the scale is 0 and nothing is drawn.
        val trailingScale = minOf(
            1f,
            (size.width - labelW - smallPaint.measureText(t) - countGap - 12.dp.toPx()).coerceAtLeast(0f) /
                trailingPaint.measureText(trailingText).coerceAtLeast(1f)
        )
        if (trailingScale > 0f) {
            trailingPaint.textSize *= trailingScale
            val trailingInk = inkBounds.getOrPut(trailingText to trailingPaint.textSize) {
                styleETextInkBounds(trailingText, trailingPaint)
            }
            trailingPaint.color = trailingColor.toArgb()
            // x is chosen so the ink's right edge touches the canvas's right edge.
            val trailingX = size.width - trailingInk.right
            // With trailingBeforeComma, only the part before the first comma is measured for
            // alignment, so the glyphs after the comma do not affect where the ink bottom is
            // taken.
            val alignText = if (trailingBeforeComma) trailingText.substringBefore(",") else trailingText
            val alignInk = inkBounds.getOrPut(alignText to trailingPaint.textSize) {
                styleETextInkBounds(alignText, trailingPaint)
            }
            // Aligns the ink bottom of the alignment text with the small text's ink bottom. It
            // uses y even in the category 5 case.
            val trailingY = y + tInk.bottom - alignInk.bottom
            drawContext.canvas.nativeCanvas.drawText(trailingText, trailingX, trailingY, trailingPaint)
        }
    }
}

// Renders the text at 4x size into a bitmap and scans the alpha channel for the actual glyph bounds
private fun styleETextInkBounds(text: String, paint: Paint): RectF {
    // Empty text returns an empty rectangle at the origin.
    if (text.isEmpty()) return RectF()
    // The copy keeps the caller's typeface and flags without touching the original paint's size or
    // colour; white is fully opaque, so alpha alone marks the ink.
    val renderPaint = Paint(paint).apply {
        textSize = paint.textSize * 4f
        color = android.graphics.Color.WHITE
    }
    val metrics = renderPaint.fontMetrics
    val padding = 4f
    // Font metrics top is negative, so the baseline lies 4 px below the font box's top and the
    // whole box plus 4 px on every side fits in the bitmap.
    val baseline = padding - metrics.top
    val width = ceil(renderPaint.measureText(text) + padding * 2f).toInt().coerceAtLeast(1)
    val height = ceil(metrics.bottom - metrics.top + padding * 2f).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    android.graphics.Canvas(bitmap).drawText(text, padding, baseline, renderPaint)
    val bounds = RectF()

    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    // The bitmap is recycled as soon as its pixels are copied, since only the copy is scanned.
    bitmap.recycle()
    var minX = width
    var minY = height
    var maxX = -1
    var maxY = -1
    for (y in 0 until height) {
        for (x in 0 until width) {
            // ushr 24 takes the alpha byte of each ARGB pixel; anti-aliased fringes below 16 of
            // 255 are ignored.
            val alpha = (pixels[y * width + x] ushr 24)
            if (alpha >= 16) {
                minX = minOf(minX, x)
                minY = minOf(minY, y)
                maxX = maxOf(maxX, x)
                maxY = maxOf(maxY, y)
            }
        }
    }
    // When no pixel passes the threshold, as with text made only of spaces, the empty rectangle is
    // returned.
    if (maxY < 0) return bounds
    // Converts back to the caller's size, with the draw origin at the baseline: a leftmost inked
    // column of 6 becomes (6 − 4) / 4 = 0.5 px. The +1 makes right and bottom exclusive, like the
    // Rect from getTextBounds.
    bounds.set((minX - padding) / 4f, (minY - baseline) / 4f, (maxX + 1f - padding) / 4f, (maxY + 1f - baseline) / 4f)
    return bounds
}

/**
 * Draws text with its ink starting at the canvas's left edge and centred vertically. An optional
 * second run follows 4dp later, with its ink bottom lined up with the first run's. fontFamily
 * falls back to the current style's family, and description becomes the contentDescription.
 */
@Composable
private fun StyleEInkText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier,
    fontWeight: FontWeight = FontWeight.Normal,
    fontFamily: FontFamily? = null,
    secondaryText: String = "",
    secondaryColor: Color = color,
    secondaryFontSize: TextUnit = fontSize,
    description: String = text
) {
    val currentTextStyle = LocalTextStyle.current
    val fontFamilyResolver = LocalFontFamilyResolver.current
    val resolvedFontFamily = fontFamily ?: currentTextStyle.fontFamily
    val resolvedTypeface = fontFamilyResolver.resolve(
        fontFamily = resolvedFontFamily,
        fontWeight = fontWeight,
        fontStyle = currentTextStyle.fontStyle ?: FontStyle.Normal
    ).value as Typeface
    // The paints are rebuilt only when the typeface changes; the second is a copy, so it shares
    // the typeface.
    val paints = remember(resolvedTypeface) {
        val primaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = resolvedTypeface
        }
        primaryPaint to Paint(primaryPaint)
    }
    val textPaint = paints.first
    val secondaryPaint = paints.second
    val bounds = remember { Rect() }
    val dimmedPrimaryBounds = remember { Rect() }

    Canvas(modifier = modifier.semantics {
        contentDescription = description
    }) {
        textPaint.textSize = fontSize.toPx()
        textPaint.color = color.toArgb()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val baseline = (size.height - bounds.height()) / 2f - bounds.top
        // Drawing at −bounds.left removes the glyph's left side bearing, so the ink starts at x 0.
        drawContext.canvas.nativeCanvas.drawText(text, -bounds.left.toFloat(), baseline, textPaint)
        if (secondaryText.isNotEmpty()) {
            secondaryPaint.textSize = secondaryFontSize.toPx()
            secondaryPaint.color = secondaryColor.toArgb()
            secondaryPaint.getTextBounds(secondaryText, 0, secondaryText.length, dimmedPrimaryBounds)
            // The second run starts 4dp after the first run's advance width, not after its ink.
            val secondaryX = textPaint.measureText(text) + 4.dp.toPx()
            val secondaryY = baseline + bounds.bottom - dimmedPrimaryBounds.bottom
            drawContext.canvas.nativeCanvas.drawText(secondaryText, secondaryX, secondaryY, secondaryPaint)
        }
    }
}

private const val INK_SMALL_READ = "Menu"

private const val INK_SMALL_RU = "Меню"

/**
 * Draws a 16dp three-line menu icon in the secondary colour, labelled for accessibility with the
 * tr result for the two constants.
 */
@Composable
fun StyleEFilterMenuGlyph() {
    val ink = styleESecondaryColor()
    val label = tr(INK_SMALL_READ, INK_SMALL_RU)

    Canvas(
        modifier =
            Modifier
                .size(16.dp)
                .semantics { contentDescription = label },
    ) {
        // The half-length is half the canvas width but at most 6dp, so in the 16dp canvas the
        // lines are 12dp long.
        val rx = min(size.width / 2f, 6.dp.toPx())
        val cx = size.width / 2f
        val cy = size.height / 2f
        val rowStroke = 1.5.dp.toPx()

        // Draws three lines at −4dp, 0 and +4dp around the centre; their round caps extend each
        // end by half the stroke.
        listOf(-4.dp.toPx(), 0f, 4.dp.toPx()).forEach { offsetY ->
            drawLine(
                color = ink,
                start = Offset(cx - rx, cy + offsetY),
                end = Offset(cx + rx, cy + offsetY),
                strokeWidth = rowStroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Returns one fixed colour for the dark theme and another for every other theme.
 */
@Composable
fun styleESecondaryColor(): Color =
    if (LocalAppTheme.current == AppTheme.DARK) Color(0xFFB6B4B0) else Color(0xFF6B6760)

/**
 * Draws fullLabel followed by rangeText on one baseline, shrinks both by one factor to fit the
 * canvas and centres the pair; text is used as the contentDescription.
 */
@Composable
private fun StyleEInkText(
    text: String,
    fullSize: TextUnit,
    rangeSize: TextUnit,
    modifier: Modifier,
    fontWeight: FontWeight,
    fontFamily: FontFamily,
    fullLabel: String,
    fullColor: Color,
    rangeColor: Color,
    rangeText: String,
) {
    val bounds = remember { Rect() }
    val rangeBounds = remember { Rect() }
    val resolver = LocalFontFamilyResolver.current
    /** The platform typeface the composition's font resolver gives for this family at [weight]. */
    fun FontFamily.toNativeTypeface(weight: FontWeight): Typeface = resolver.resolve(this, weight).value as Typeface

    Canvas(
        modifier = modifier.semantics { contentDescription = text },
    ) {
        // The paints are created on every draw, and both runs use the same typeface and weight.
        val fullPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textAlign = Paint.Align.LEFT
                typeface = fontFamily.toNativeTypeface(fontWeight)
                textSize = fullSize.toPx()
            }
        val rangePaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textAlign = Paint.Align.LEFT
                typeface = fontFamily.toNativeTypeface(fontWeight)
                textSize = rangeSize.toPx()
            }

        // The vertical extent is the union of both runs' ink, so the taller run decides the fit.
        fullPaint.getTextBounds(fullLabel, 0, fullLabel.length, bounds)
        var textTop = bounds.top
        var textBottom = bounds.bottom

        rangePaint.getTextBounds(rangeText, 0, rangeText.length, rangeBounds)
        if (rangeText.isNotEmpty()) {
            textTop = min(textTop, rangeBounds.top)
            textBottom = max(textBottom, rangeBounds.bottom)
        }

        // Shrink both runs by the same factor so the combined text fits the canvas.
        val textWidth = fullPaint.measureText(fullLabel) + rangePaint.measureText(rangeText)
        // With a 100×20 px canvas, 125 px of text and 16 px of ink height, the scale is min(1,
        // 0.8, 1.25) = 0.8. The 0.01 floor keeps the text from vanishing.
        val scale =
            min(
                1f,
                min(
                    size.width / max(textWidth, 1f),
                    size.height / max(textBottom - textTop, 1),
                ),
            ).coerceAtLeast(0.01f)

        fullPaint.textSize *= scale
        rangePaint.textSize *= scale

        // The bounds are measured again at the new size, because getTextBounds returns whole
        // pixels and scaling the old bounds would carry their rounding error.
        fullPaint.getTextBounds(fullLabel, 0, fullLabel.length, bounds)
        textTop = bounds.top
        textBottom = bounds.bottom

        rangePaint.getTextBounds(rangeText, 0, rangeText.length, rangeBounds)
        if (rangeText.isNotEmpty()) {
            textTop = min(textTop, rangeBounds.top)
            textBottom = max(textBottom, rangeBounds.bottom)
        }

        // Centre the text horizontally and its glyph bounds vertically.
        val fullWidth = fullPaint.measureText(fullLabel)
        val rangeWidth = rangePaint.measureText(rangeText)
        val startLeft = (size.width - fullWidth - rangeWidth) / 2f
        // Centres the union of the ink bounds: a 20 px canvas with top −12 and bottom 3 gives a
        // baseline of (20 − 15) / 2 + 12 = 14.5.
        val baseline = (size.height - (textBottom - textTop)) / 2f - textTop

        fullPaint.color = fullColor.toArgb()
        rangePaint.color = rangeColor.toArgb()

        drawIntoCanvas { canvas ->
            canvas.nativeCanvas.drawText(fullLabel, startLeft, baseline, fullPaint)
            // The range run starts at the full label's advance width and shares its baseline,
            // differing only in size and colour.
            if (rangeText.isNotEmpty()) {
                canvas.nativeCanvas.drawText(
                    rangeText,
                    startLeft + fullWidth,
                    baseline,
                    rangePaint,
                )
            }
        }
    }
}
