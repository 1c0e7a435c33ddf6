package com.example.verbtrainer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import kotlin.math.roundToInt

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
        // Dividing by at least 1 keeps an empty caption from dividing by zero, and the cap at 1
        // means the caption only shrinks, never grows. With 80px available and a 100px probe, fit
        // is 0.8 and the font becomes about 8.56sp.
        val fit = (with(density) { maxWidth.toPx() } / probe.size.width.coerceAtLeast(1))
            .coerceAtMost(1f)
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
        // Sizes stay at least 1px so drawImage never gets an empty destination.
        val destWidth = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
        val destHeight = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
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
        // goldAlpha is called inside the draw block, so state it reads causes a redraw rather than
        // a recomposition.
        val alpha = goldAlpha().coerceIn(0f, 1f)
        if (alpha > 0f) {
            // Gold is drawn into the same rectangle as silver, so it fades in exactly over the
            // silver word even if its source region has a different size.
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
private fun styleEDueColor(due: Int): Color {
    // Negative counts read as 0 and counts over 100 read as 100. For example, 75 gives t = 0.75,
    // which is halfway from yellow to red.
    val t = due.coerceAtLeast(0).toFloat().coerceAtMost(100f) / 100f
    return if (t <= 0.5f) lerp(StyleEDueGreen, StyleEDueYellow, t * 2f)
    else lerp(StyleEDueYellow, StyleEDueRed, (t - 0.5f) * 2f)
}
