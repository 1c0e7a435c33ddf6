package com.example.verbtrainer

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil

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
    // Bounds are keyed by text and size because ink changes with size, and each key is rendered
    // and scanned only once per map.
    val labelInk = inkBounds.getOrPut(label to paint.textSize) {
        styleETextInkBounds(label, paint)
    }
    val labelW = paint.measureText(label) + 6.dp.toPx()

    val countSize = if (count != null) 18.dp.toPx() else 0f
    val countSpacing = if (count != null) 4.dp.toPx() else 0f
    val countGap = countSize + countSpacing
    val availW = (size.width - labelW - countGap).coerceAtLeast(0f)

    // Shorten the text with an ellipsis until it fits beside the label and the count badge
    var t = text
    if (smallPaint.measureText(t) > availW) {
        while (t.isNotEmpty() && smallPaint.measureText("$t…") > availW) {
            t = t.dropLast(1)
        }
        // If even "…" alone does not fit, nothing is drawn.
        t = if (smallPaint.measureText("$t…") <= availW) "$t…" else ""
    }

    val tInk = inkBounds.getOrPut(t to smallPaint.textSize) {
        styleETextInkBounds(t, smallPaint)
    }
    // This centers the label's ink vertically. With height 40, ink top -10 and bottom 3, the
    // baseline is (40 - 13) / 2 + 10 = 23.5.
    val baseline = (size.height - labelInk.height()) / 2f - labelInk.top
    // This puts the bottom of the text's ink level with the bottom of the label's ink, then
    // applies the offset.
    val y = labelInk.bottom + baseline - tInk.bottom + offsetDp.dp.toPx()

    drawContext.canvas.nativeCanvas.drawText(label, 0f, baseline, paint)
    // For category 5, align on the text without the letter '\u0440' so its descender does not lift the baseline
    val adjustedY = if (categoryId == 5 && t.contains('\u0440')) {
        val strippedInk = inkBounds.getOrPut(t.replace("\u0440", "") to smallPaint.textSize) {
            styleETextInkBounds(t.replace("\u0440", ""), smallPaint)
        }
        baseline + labelInk.bottom - strippedInk.bottom + 2.dp.toPx()
    } else y
    if (t.isNotEmpty()) drawContext.canvas.nativeCanvas.drawText(t, labelW, adjustedY, smallPaint)

    if (count != null) {
        // The badge follows the width actually drawn, which may be the shortened text.
        val badgeStartX = smallPaint.measureText(t) + labelW + countSpacing
        val badgeY = (size.height - countSize) / 2f
        val strokeWidth = 1.dp.toPx()
        // A stroke is centered on its path, so insetting by half the stroke keeps the outline
        // inside the countSize square.
        val halfStroke = strokeWidth / 2f
        drawRect(
            color = textColor,
            topLeft = Offset(badgeStartX + halfStroke, badgeY + halfStroke),
            size = Size(
                (countSize - strokeWidth).coerceAtLeast(0f),
                (countSize - strokeWidth).coerceAtLeast(0f)
            ),
            style = Stroke(width = strokeWidth)
        )
        val countText = count.coerceAtLeast(0).toString()
        countPaint.textSize = if (countText.length > 2) 8.sp.toPx() else 9.sp.toPx()
        // Large counts shrink to fit 2dp inside the badge. The floor of 1 avoids dividing by zero.
        val countScale = minOf(1f, (countSize - 2.dp.toPx()).coerceAtLeast(0f) / countPaint.measureText(countText).coerceAtLeast(1f))
        countPaint.textSize *= countScale
        countPaint.color = countColor.toArgb()
        val countInk = inkBounds.getOrPut(countText to countPaint.textSize) { styleETextInkBounds(countText, countPaint) }
        val countX = badgeStartX + (countSize - countInk.width()) / 2f - countInk.left
        val countY = badgeY + (countSize - countInk.height()) / 2f - countInk.top
        drawContext.canvas.nativeCanvas.drawText(countText, countX, countY, countPaint)
    }

    if (trailingText.isNotEmpty()) {
        trailingPaint.textSize = 10.sp.toPx()
        // The trailing text shrinks into whatever width is left minus 12dp. With no room left, the
        // scale is 0 and it is skipped.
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
            // This sets the right edge of the ink flush with the canvas edge.
            val trailingX = size.width - trailingInk.right
            // Only the part before the first comma sets the vertical alignment.
            val alignText = if (trailingBeforeComma) trailingText.substringBefore(",") else trailingText
            val alignInk = inkBounds.getOrPut(alignText to trailingPaint.textSize) {
                styleETextInkBounds(alignText, trailingPaint)
            }
            val trailingY = y + tInk.bottom - alignInk.bottom
            drawContext.canvas.nativeCanvas.drawText(trailingText, trailingX, trailingY, trailingPaint)
        }
    }
}

// Renders the text at 4x size into a bitmap and scans the alpha channel for the actual glyph bounds
private fun styleETextInkBounds(text: String, paint: Paint): RectF {
    if (text.isEmpty()) return RectF()
    val renderPaint = Paint(paint).apply {
        // Rendering at 4x measures bounds to a quarter pixel at the requested size.
        textSize = paint.textSize * 4f
        color = android.graphics.Color.WHITE
    }
    val metrics = renderPaint.fontMetrics
    val padding = 4f
    val baseline = padding - metrics.top
    // The padding gives glyphs that overhang their advance width room before the bitmap edge.
    val width = ceil(renderPaint.measureText(text) + padding * 2f).toInt().coerceAtLeast(1)
    val height = ceil(metrics.bottom - metrics.top + padding * 2f).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    android.graphics.Canvas(bitmap).drawText(text, padding, baseline, renderPaint)
    val bounds = RectF()

    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    // The pixels are already copied, so the bitmap is not used after this.
    bitmap.recycle()
    var minX = width
    var minY = height
    var maxX = -1
    var maxY = -1
    for (y in 0 until height) {
        for (x in 0 until width) {
            val alpha = (pixels[y * width + x] ushr 24)
            // Pixels with alpha below 16 are faint anti-alias fringe and are not counted as ink.
            if (alpha >= 16) {
                minX = minOf(minX, x)
                minY = minOf(minY, y)
                maxX = maxOf(maxX, x)
                maxY = maxOf(maxY, y)
            }
        }
    }
    // Text with no visible ink, such as only spaces, returns an empty rect at the origin.
    if (maxY < 0) return bounds
    // Pixel edges are shifted to the text origin and baseline, then divided by 4 to undo the 4x
    // render. For example, minX 12 with padding 4 gives a left edge of (12 - 4) / 4 = 2 px at the
    // real size.
    bounds.set((minX - padding) / 4f, (minY - baseline) / 4f, (maxX + 1f - padding) / 4f, (maxY + 1f - baseline) / 4f)
    return bounds
}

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
    // Paints are rebuilt only when the typeface changes. The copy lets the secondary size and
    // color change without touching the primary paint.
    val paints = remember(resolvedTypeface) {
        val primaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = resolvedTypeface
        }
        primaryPaint to Paint(primaryPaint)
    }
    val textPaint = paints.first
    val secondaryPaint = paints.second
    // These rects are reused on every draw instead of being allocated.
    val bounds = remember { Rect() }
    val dimmedPrimaryBounds = remember { Rect() }

    Canvas(modifier = modifier.semantics {
        contentDescription = description
    }) {
        textPaint.textSize = fontSize.toPx()
        textPaint.color = color.toArgb()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val baseline = (size.height - bounds.height()) / 2f - bounds.top
        // Shifting by bounds.left starts the ink at x = 0.
        drawContext.canvas.nativeCanvas.drawText(text, -bounds.left.toFloat(), baseline, textPaint)
        if (secondaryText.isNotEmpty()) {
            secondaryPaint.textSize = secondaryFontSize.toPx()
            secondaryPaint.color = secondaryColor.toArgb()
            secondaryPaint.getTextBounds(secondaryText, 0, secondaryText.length, dimmedPrimaryBounds)
            val secondaryX = textPaint.measureText(text) + 4.dp.toPx()
            // The secondary ink bottom lines up with the primary ink bottom.
            val secondaryY = baseline + bounds.bottom - dimmedPrimaryBounds.bottom
            drawContext.canvas.nativeCanvas.drawText(secondaryText, secondaryX, secondaryY, secondaryPaint)
        }
    }
}
