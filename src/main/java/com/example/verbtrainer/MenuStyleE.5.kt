package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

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
private fun StyleEQuizCategoryGroup(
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
    val density = LocalDensity.current
    // Paint and Rect are remembered so measuring the words does not allocate new objects on every
    // recomposition.
    val paint = remember { Paint() }
    val bounds = remember { Rect() }
    val baseTextSize = with(density) { wordFontSize.toPx() }
    BoxWithConstraints(modifier = modifier) {
        val sectionPad = with(density) { 4.dp.toPx() }
        val dividerPx = with(density) { 1.dp.toPx() }
        val edgePad = with(density) { 2.dp.toPx() }
        // Unscaled word widths and the tallest word height at the base text size.
        var maxTextHeight = 1f
        // maxTextHeight starts at 1 rather than 0 so the height ratio in fontScale can never
        // divide by zero.
        val wordWidths = QUIZ_SECTION_ORDER.map { section ->
            val word = styleECategoryWord(section)
            // The shared Paint is reset to the base size before each word so that every width is
            // measured unscaled.
            paint.textSize = baseTextSize
            val width = paint.measureText(word)
            // getTextBounds gives the ink height of the glyphs, not the line height, so the height
            // fit is against the visible text.
            paint.getTextBounds(word, 0, word.length, bounds)
            maxTextHeight = max(maxTextHeight, bounds.height().toFloat())
            width
        }
        val totalWidth = constraints.maxWidth.toFloat()
        // Reserve one pad per cell, one divider between each pair of cells and a single edge pad.
        // With five words at density 1 that is 5*4 + 4*1 + 2 = 26 px.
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
        // Each cell adds back exactly what line 75 reserved, so when width limits the scale, the
        // cells sum to totalWidth.
        val cellWidths = wordWidths.mapIndexed { index, width ->
            width * fontScale + sectionPad +
                (if (index == 0) edgePad else 0f) +
                (if (index < wordWidths.lastIndex) dividerPx else 0f)
        }
        // Leftover width is shared equally by all cells except the first.
        val extra = (totalWidth - cellWidths.sum()).coerceAtLeast(0f) / (cellWidths.size - 1)
        Row(modifier = Modifier.fillMaxSize().selectableGroup()) {
            QUIZ_SECTION_ORDER.forEachIndexed { index, section ->
                val isSelected = section == selectedSection
                // With the default section 4 selected, the last section gets a lighter tint.
                val isLast = selectedSection == 4 && section == lastSection && !isSelected
                val color = quizSectionColor(theme, section)
                // percents is indexed by section value, not by position, and a short list yields
                // 0. Section 4 never shows a due fill.
                val duePct = if (section == 4) 0 else percents.getOrElse(section) { 0 }
                val bg = when {
                    // Compositing over rowBg gives an opaque tint, so the selected cell at 0.22
                    // alpha stays visibly stronger than the last cell at 0.1.
                    isSelected -> color.copy(alpha = 0.22f).compositeOver(rowBg)
                    isLast -> color.copy(alpha = 0.1f).compositeOver(rowBg)
                    else -> Color.Transparent
                }
                // Weights are proportional to pixel widths. They are floored at 0.01 because a Row
                // weight must be positive.
                Box(
                    modifier = Modifier
                        .weight((cellWidths[index] + if (index > 0) extra else 0f).coerceAtLeast(0.01f))
                        .fillMaxHeight()
                        .background(bg)
                        .drawBehind {
                            if (section != 4) {
                                // The stripe stops short of the right-hand divider strip, so it
                                // never runs under the divider.
                                val barWidth = (size.width -
                                    if (index < QUIZ_SECTION_ORDER.lastIndex) dividerPx else 0f
                                ).coerceAtLeast(0f)
                                // On a cell shorter than 2 dp, the stripe shrinks to the cell
                                // height.
                                val barHeight = STYLE_E_DUE_STRIPE.toPx().coerceAtMost(size.height)
                                // For example, 40 becomes 0.4, and anything outside 0 to 100 is
                                // clamped first.
                                val fillFraction = duePct.coerceAtLeast(0).coerceAtMost(100) / 100f
                                if (fillFraction > 0f && barWidth > 0f) {
                                    // The gradient spans the whole bar, not just the fill, so a 40
                                    // % fill ends before reaching yellow.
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
                                val dividerHeight = (barHeight + 1.dp.toPx()).coerceAtMost(size.height)
                                // The delimiters are placed against barWidth and are drawn even
                                // when the fill is empty.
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
                                // This divider is drawn inside the cell's own width, which is the
                                // dividerPx each cell reserved.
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
