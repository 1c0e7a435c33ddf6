/*
 * Renders a horizontally scrolling strip of part-of-speech filter segments, of which at most one
 * is selected, followed by a fixed clear button. StyleEDictionaryPosFilters puts the filter ids in
 * order and measures each label with a native Paint. It then passes the widths through
 * styleEPosScrollLayout, which scales them so the segments that fit fill the visible width and the
 * next one is cut off at the edge. The caller owns the selected id: each StyleEPosSegment toggles
 * it through onSelectedPosChange and draws its label with StyleEPosInk on the native canvas. Fades
 * driven by the shared scroll state mark hidden content at either end.
 */
package com.example.verbtrainer

import android.graphics.Paint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min
import kotlin.math.roundToInt

// POS order: Kanji first, then Noun Verb Adj Adv, then Conj Counter Suffix Pronoun Interj Particle,
// then Expression Numeral Prefix, then Aux last.
private val styleEPosOrder = listOf(
    "Kanji",
    "Noun", "Verb", "Adjective", "Adverb",
    "Conjunction", "Counter", "Suffix", "Pronoun", "Interjection", "Particle",
    "Expression", "Numeral", "Prefix",
    "Auxiliary",
)

/**
 * Noun and Verb keep their full ids as labels. Every other id goes through posShort, and unknown
 * ids also reach that branch.
 */
private fun styleEPosLabel(id: String): String = when (id) {
    "Noun" -> "Noun"
    "Verb" -> "Verb"
    else -> posShort(id)
}

/**
 * Scales the natural widths so that the segments which fully fit into [available] fill it exactly.
 * All widths are zero when there is no room or no ids.
 */
internal fun styleEPosScrollLayout(
    ids: List<String>,
    naturalWidths: Map<String, Float>,
    available: Float,
): StyleEPosLayout {
    // A negative width is treated as zero, so a container narrower than the reset button yields an
    // all-zero layout rather than negative scales.
    val safeAvailable = available.coerceAtLeast(0f)
    // One zero width is kept per id, so callers can still index the widths by segment position.
    if (ids.isEmpty() || safeAvailable == 0f) return StyleEPosLayout(ids, ids.map { 0f })

    // Adds up natural widths in order and stops before the first segment that would overflow. Each
    // id must have an entry in naturalWidths, since getValue throws otherwise.
    var used = 0f
    for (id in ids) {
        val next = used + naturalWidths.getValue(id)
        if (next > safeAvailable) break
        used = next
    }
    // If not even the first segment fits, scaling by the first width shrinks it to exactly the
    // available width. For example, a first width of 120 with 100 available gives scale 0.833, so
    // the first segment becomes 100 and the rest shrink by the same factor.
    val base = if (used > 0f) used else naturalWidths.getValue(ids.first())
    // Example: with 100 available and widths 30, 40, 50, the loop stops at 70. The scale is 100/70
    // ≈ 1.43, giving widths of about 42.9, 57.1 and 71.4. The first two fill the row exactly and
    // the third starts beyond it.
    val scale = safeAvailable / base
    return StyleEPosLayout(ids, ids.map { naturalWidths.getValue(it) * scale })
}

@Composable
fun StyleEDictionaryPosFilters(
    filters: List<String>,
    selectedPos: String?,
    onSelectedPosChange: (String?) -> Unit,
    scrollModifier: Modifier = Modifier,
    modifier: Modifier = Modifier,
    flash: () -> Float = { 0f },
) {
    val scrollState = rememberScrollState()
    val theme = LocalAppTheme.current
    val density = LocalDensity.current
    val localTextStyle = LocalTextStyle.current

    // Solid surface colors.
    val dictPaletteRef = dictPalette(theme)
    // The palette background wins when dictPalette returns one; otherwise the Material background
    // is used.
    val screenBg = dictPaletteRef?.screenBg ?: MaterialTheme.colorScheme.background
    // Alpha is forced to 1 so the container is opaque. Dark themes then lighten it 6% toward
    // white, and other themes darken it 1.5% toward black.
    val containerColor = if (theme == AppTheme.DARK) {
        val base = screenBg.copy(alpha = 1f)
        lerp(base, androidx.compose.ui.graphics.Color.White, 0.06f)
    } else {
        val base = screenBg.copy(alpha = 1f)
        lerp(base, androidx.compose.ui.graphics.Color.Black, 0.015f)
    }
    // The border moves a further 4% from the container in the same direction, so it stays a near
    // tone of the plate.
    val borderColor = if (theme == AppTheme.DARK) {
        lerp(containerColor, androidx.compose.ui.graphics.Color.White, 0.04f)
    } else {
        lerp(containerColor, androidx.compose.ui.graphics.Color.Black, 0.04f)
    }

    // The row height follows the ambient line height only when that is in sp. Otherwise it falls
    // back to 24sp, and 4dp is added on top in both cases.
    val rowHeight = with(density) {
        val lineHeight = if (localTextStyle.lineHeight.isSp) localTextStyle.lineHeight else 24.sp
        lineHeight.toDp()
    } + 4.dp

    // Font resolution returns a State whose value is cast to a platform Typeface so that
    // android.graphics.Paint can measure with it.
    val typeface = LocalFontFamilyResolver.current.resolve(
        fontFamily = localTextStyle.fontFamily,
        fontWeight = FontWeight.SemiBold,
        fontStyle = FontStyle.Normal,
    ).value as android.graphics.Typeface
    // The Paint is rebuilt only when the typeface changes. Its text size is overwritten below on
    // every composition.
    val textPaint = remember(typeface) { Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface } }

    val orderedPos = remember(filters) {
        // Known ids come first in the fixed styleEPosOrder order, then any remaining ids in their
        // given order. For example, filters ["Verb", "Foo", "Noun"] become ["Noun", "Verb",
        // "Foo"].
        styleEPosOrder.filter { it in filters } + filters.filterNot(styleEPosOrder::contains)
    }

    // Natural width per POS = measured label + horizontal padding.
    textPaint.textSize = with(density) { 10.sp.toPx() }
    // Each natural width is the 10sp SemiBold label width plus 11dp of padding. The result is
    // keyed by id, as styleEPosScrollLayout requires.
    val estimatedNatural = orderedPos.associateWith { posLabel ->
        textPaint.measureText(styleEPosLabel(posLabel)) + with(density) { 11.dp.toPx() }
    }
    val resetLabel = tr("Clear filter", "Сбросить фильтр")
    val dimSecondary = styleESecondaryColor()
    // The cross is dimmed to 35% alpha while nothing is selected, which matches the disabled click
    // below.
    val resetIcon = if (selectedPos == null) dimSecondary.copy(alpha = 0.35f) else dimSecondary

    Surface(
        modifier = modifier.height(rowHeight),
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val resetWidth = 26.dp
            // This is the reset button's width in pixels. It is subtracted from the row so the
            // segments are laid out only in the space left of the button.
            val availablePx = with(density) { resetWidth.roundToPx() }
            val usable = (constraints.maxWidth - availablePx).coerceAtLeast(0).toFloat()
            // The width comes from the measured constraints, so layout reruns whenever the strip
            // is resized.
            val layout = styleEPosScrollLayout(orderedPos, estimatedNatural, usable)
            // Each rounded width is the step between rounded running sums, so rounding errors
            // never pile up. For example, widths of 10.4 each give sums of 10, 21 and 31, hence
            // steps of 10, 11 and 10, which total the rounded 31.2.
            val cumulativePx = run {
                var sum = 0f
                var emitted = 0
                layout.widths.map { w ->
                    sum += w
                    val next = sum.roundToInt()
                    val px = (next - emitted).toFloat()
                    emitted = next
                    px
                }
            }
            // Animated fade edges up to ~12dp, shown where content is hidden by the scroll.
            // Drawn with `drawWithContent` + a DstIn mask.
            val fadeWidthPx = with(density) { 12.dp.toPx() }
            // The left fade grows with the scroll offset, up to 12dp, so it is absent at the start
            // and full once 12px or more are scrolled off.
            val leftFadeRaw = min(fadeWidthPx, scrollState.value.toFloat())
            // The right fade tracks how much scroll remains, so it vanishes at the end of the
            // strip. Coercion guards against a negative difference.
            val rightFadeRaw = min(fadeWidthPx, (scrollState.maxValue - scrollState.value).coerceAtLeast(0).toFloat())
            // Both fades animate over 160ms, so they ease in and out instead of popping when the
            // scroll reaches an end.
            val leftFade by animateFloatAsState(leftFadeRaw, animationSpec = tween(160), label = "styleEPosLeftFade")
            val rightFade by animateFloatAsState(rightFadeRaw, animationSpec = tween(160), label = "styleEPosRightFade")
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Weight 1 gives the scrolling area all the width left after the fixed-width reset
                // button.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .styleEPosScrollFade(leftFade, rightFade),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // scrollModifier sits before horizontalScroll, so it wraps the scrolling
                    // container. selectableGroup lets accessibility treat the segments as one
                    // radio group.
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .selectableGroup()
                            .then(scrollModifier)
                            .horizontalScroll(scrollState),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // Iterating orderedPos matches cumulativePx by index, because
                        // styleEPosScrollLayout returns its widths in the order of the ids it was
                        // given.
                        orderedPos.forEachIndexed { index, posId ->
                            val selected = posId == selectedPos
                            // The last segment gets no trailing divider; the reset button's own
                            // leading divider stands in its place. Clicking the selected segment
                            // clears the filter.
                            StyleEPosSegment(
                                id = posId,
                                selected = selected,
                                color = posColorFor(theme, posId),
                                plateBg = containerColor,
                                dividerColor = borderColor,
                                drawTrailingDivider = index < layout.ids.lastIndex,
                                modifier = Modifier
                                    .width(with(density) { cumulativePx[index].toDp() })
                                    .fillMaxHeight(),
                                flash = flash,
                                onClick = { onSelectedPosChange(if (selected) null else posId) },
                            )
                        }
                    }
                }
                // The click is disabled when nothing is selected. The content description still
                // labels the button in that state.
                Canvas(
                    modifier = Modifier
                        .width(resetWidth)
                        .fillMaxHeight()
                        .styleEPosDivider(borderColor)
                        .clickable(enabled = selectedPos != null) { onSelectedPosChange(null) }
                        .semantics { contentDescription = resetLabel },
                ) {
                    val cx = size.width / 2f
                    val cy = size.height / 2f
                    // The cross spans 6dp on each axis and is centred on the canvas.
                    val r = 3.dp.toPx()
                    drawLine(
                        color = resetIcon,
                        start = Offset(cx - r, cy - r),
                        end = Offset(cx + r, cy + r),
                        strokeWidth = 1.5f.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                    drawLine(
                        color = resetIcon,
                        start = Offset(cx - r, cy + r),
                        end = Offset(cx + r, cy - r),
                        strokeWidth = 1.5f.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
    }
}

/**
 * Paints one segment with an animated tint, a bottom bar when selected and an optional right
 * divider. The selectable modifier reports it as a radio button.
 */
@Composable
private fun StyleEPosSegment(
    id: String,
    selected: Boolean,
    color: Color,
    plateBg: Color,
    dividerColor: Color,
    drawTrailingDivider: Boolean,
    modifier: Modifier,
    flash: () -> Float,
    onClick: () -> Unit,
) {
    // A selected segment fades over 280ms to its colour at 22% alpha over the plate colour. An
    // unselected one fades back to transparent.
    val fill by animateColorAsState(
        targetValue = if (selected) color.copy(alpha = 0.22f).compositeOver(plateBg) else Color.Transparent,
        animationSpec = tween(280),
        label = "styleEPosFill",
    )
    // The tr call pairs the bare id with a form that appends posRuName for the id.
    val segmentDescription =
        tr(id, "$id – ${posRuName(id)}")
    val toast = LocalToaster.current
    Box(
        modifier = modifier
            .background(fill)
            .drawBehind {
                // The selected segment gets a 3dp bar along its bottom edge in its full colour.
                if (selected) {
                    drawRect(
                        color = color,
                        topLeft = Offset(x = 0f, y = size.height - 3.dp.toPx()),
                        size = androidx.compose.ui.geometry.Size(width = size.width, height = 3.dp.toPx()),
                    )
                }
                // A 1dp divider is drawn inside the segment's right edge, so it takes no extra
                // width.
                if (drawTrailingDivider) {
                    drawRect(
                        color = dividerColor,
                        topLeft = Offset(x = size.width - 1.dp.toPx(), y = 0f),
                        size = androidx.compose.ui.geometry.Size(width = 1.dp.toPx(), height = size.height),
                    )
                }
            }
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = {
                    onClick()
                    if (!selected) toast(segmentDescription)
                },
            )
            .semantics { contentDescription = segmentDescription },
        contentAlignment = Alignment.TopStart,
    ) {
        // flashText is applied on a wrapping Box, not on the Canvas itself.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .flashText(selected, flash),
        ) {
            // The label is drawn on a Canvas and centred via `paint.measureText`.
            StyleEPosInk(
                text = styleEPosLabel(id),
                color = color,
                fontSize = 10f,
                weight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            )
        }
    }
}

/** Draws [text] centred in the available space through the native canvas. */
@Composable
private fun StyleEPosInk(
    text: String,
    color: Color,
    fontSize: Float,
    weight: FontWeight,
) {
    // Resolves the typeface afresh per weight. Switching between Medium and SemiBold gives a new
    // Paint through the remember key.
    val resolver = LocalFontFamilyResolver.current
    val baseStyle = LocalTextStyle.current
    val typeface = resolver.resolve(
        fontFamily = baseStyle.fontFamily,
        fontWeight = weight,
        fontStyle = FontStyle.Normal,
    ).value as android.graphics.Typeface
    val paint = remember(typeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }
    }
    // This Rect is reused on every draw to receive the text bounds.
    val bounds = remember { android.graphics.Rect() }
    androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxSize()) {
        paint.textSize = fontSize.sp.toPx()
        paint.color = color.toArgb()
        // The bounds of "H" give the cap height. Centring on it keeps labels vertically aligned
        // whatever letters they contain.
        paint.getTextBounds("H", 0, 1, bounds)
        val textWidth = paint.measureText(text)
        val centerX = (size.width - textWidth) / 2f
        // bounds.top is negative, measured from the baseline. Example: a height of 20 with top -7
        // and bottom 0 gives a baseline of 6.5 + 7 = 13.5, so the capitals span from 6.5 to 13.5
        // and are centred.
        val centerY = (size.height - bounds.height()) / 2f - bounds.top
        // Text goes straight to the native canvas at the computed baseline. Compose text layout is
        // not used here.
        drawContext.canvas.nativeCanvas.drawText(text, centerX, centerY, paint)
    }
}

/**
 * Draws a 1dp line down the left edge. The reset button uses it to separate itself from the
 * segments.
 */
private fun Modifier.styleEPosDivider(color: Color): Modifier =
    drawBehind {
        drawRect(
            color = color,
            size = androidx.compose.ui.geometry.Size(
                width = 1.dp.toPx(),
                height = size.height,
            ),
        )
    }

/**
 * Плавные fade-градиенты на гранях видимого окна POS-полосы. Левый — у начала (скрыт
 * контент слева), правый — у конца (скрыт контент справа). Если fade ≤0 — граница не рисуется (скролл на
 * крайней точке). Реализация через offscreen-композит + `BlendMode.DstIn` — маскирует content
 * градиентными альфа-зонами на границах.
 */
private fun Modifier.styleEPosScrollFade(leftWidth: Float, rightWidth: Float): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // The content is drawn first; the gradients below then act as masks on it.
            drawContent()
            // Each fade is capped at half the width, so the two gradients never overlap on a
            // narrow strip.
            val leftPx = leftWidth.coerceIn(0f, size.width / 2f)
            val rightPx = rightWidth.coerceIn(0f, size.width / 2f)
            if (leftPx > 0f) {
                // Under DstIn, the alpha of this transparent-to-opaque gradient scales the content
                // already drawn. Content is invisible at the left edge and untouched 12dp inside
                // it. The Offscreen layer limits this masking to this box's own content.
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Transparent, Color.Black),
                        startX = 0f,
                        endX = leftPx,
                    ),
                    topLeft = Offset.Zero,
                    size = androidx.compose.ui.geometry.Size(leftPx, size.height),
                    blendMode = BlendMode.DstIn,
                )
            }
            // This mirrors the left fade: content is opaque where the gradient starts and fully
            // hidden at the right edge.
            if (rightPx > 0f) {
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Black, Color.Transparent),
                        startX = size.width - rightPx,
                        endX = size.width,
                    ),
                    topLeft = Offset(x = size.width - rightPx, y = 0f),
                    size = androidx.compose.ui.geometry.Size(rightPx, size.height),
                    blendMode = BlendMode.DstIn,
                )
            }
        }
