package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

private const val INK_SMALL_READ = "Menu"

private const val INK_SMALL_RU = "Меню"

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
        // Capping at half the width keeps the rounded rows inside the canvas.
        val rx = min(size.width / 2f, 6.dp.toPx())
        val cx = size.width / 2f
        val cy = size.height / 2f
        val rowStroke = 1.5.dp.toPx()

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

@Composable
fun styleESecondaryColor(): Color =
    if (LocalAppTheme.current == AppTheme.DARK) Color(0xFFB6B4B0) else Color(0xFF6B6760)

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
    // These Rects are reused across draws, and getTextBounds overwrites them on every pass.
    val bounds = remember { Rect() }
    val rangeBounds = remember { Rect() }

    Canvas(
        modifier = modifier.semantics { contentDescription = text },
    ) {
        val fullPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // With LEFT alignment, x is the start of each run, and the centring is worked out
                // by hand below.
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

        fullPaint.getTextBounds(fullLabel, 0, fullLabel.length, bounds)
        var textTop = bounds.top
        var textBottom = bounds.bottom

        rangePaint.getTextBounds(rangeText, 0, rangeText.length, rangeBounds)
        // Bounds from an empty range are only merged when it has text, so they never widen the
        // box.
        if (rangeText.isNotEmpty()) {
            textTop = min(textTop, rangeBounds.top)
            textBottom = max(textBottom, rangeBounds.bottom)
        }

        // Shrink both runs by the same factor so the combined text fits the canvas.
        val textWidth = fullPaint.measureText(fullLabel) + rangePaint.measureText(rangeText)
        // The scale is capped at 1, so text only shrinks and never grows. Width 100 with text 200
        // wide gives 0.5. The max(..., 1) guards stop an empty label or a flat box from dividing
        // by zero, and 0.01 is the floor.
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

        // getTextBounds fills an integer Rect, so the bounds are measured again at the new size
        // rather than multiplied by the scale.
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
        // bounds.top is negative above the baseline, so subtracting it centres the glyph box.
        // Height 20, top -10, bottom 2: box 12, baseline 4 + 10 = 14, so the ink spans 4 to 16.
        val baseline = (size.height - (textBottom - textTop)) / 2f - textTop

        fullPaint.color = fullColor.toArgb()
        rangePaint.color = rangeColor.toArgb()

        drawIntoCanvas { canvas ->
            canvas.nativeCanvas.drawText(fullLabel, startLeft, baseline, fullPaint)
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
