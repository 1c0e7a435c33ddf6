package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.verbtrainer.ui.theme.notoJpAt

@Composable
fun StyleEQuizCategoryGroup(
    section: Int,
    dueCounts: List<Int>,
    runningSection: Int,
    onSelect: (Int) -> Unit
) {
    val theme = LocalAppTheme.current
    // The dark theme needs a much stronger outline, 0.48 against 0.16, for the border to stay
    // visible.
    val outlineAlpha = if (theme == AppTheme.DARK) 0.48f else 0.16f
    val borderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = outlineAlpha)
    // Screen background, darkened slightly so the group stands out from it
    val containerColor = lerp(
        (dictPalette(theme)?.screenBg ?: MaterialTheme.colorScheme.background).copy(alpha = 1f),
        Color.Black,
        0.045f
    )
    // The font family is built once and kept across recompositions.
    val quizCategoryFontFamily = remember { notoJpAt(650) }
    val fontResolver = LocalFontFamilyResolver.current
    // The resolved font is cast to an Android Typeface. Any other result type would throw here.
    val typeface = fontResolver.resolve(
        quizCategoryFontFamily,
        FontWeight.Normal,
        FontStyle.Normal
    ).value as Typeface
    // The paint is rebuilt only when the resolved typeface changes.
    val paint = remember(typeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
        }
    }
    val bounds = remember { Rect() }
    val density = LocalDensity.current
    val textSizePx = with(density) { 13.sp.toPx() }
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
            // Each of the five category cells gets an equal share of what is left after the label
            // column and gaps. With a 360dp width, a 52dp label and no gap, that is (360 - 52) / 5
            // = 61.6dp per cell. The value is recomputed only when the constraints or these sizes
            // change.
            val categoryWidth = remember(maxWidth, maxHeight, gap, labelWidth) {
                Modifier
                    .width(((this@BoxWithConstraints.maxWidth - labelWidth - gap).value / 5f).dp)
                    .fillMaxHeight()
            }
            categoryWidth.let { base ->
                Box(
                    base
                        .background(borderColor)
                        .drawBehind {
                            val lineWidth = 1.4.dp.toPx()
                            val nubTop = 5.6.dp.toPx()
                            val nubBottom = 18.4.dp.toPx()
                            // The strip sits 1dp left of the label column. At a 360dp width it
                            // starts at 360 - 52 - 1 = 307dp, which matches the 51dp "ALL" box
                            // below.
                            val x = (this@BoxWithConstraints.maxWidth - 52.dp) - 1.dp
                            drawRect(
                                color = containerColor,
                                topLeft = Offset(x.toPx(), 0f),
                                size = Size(width = lineWidth, height = this.size.height)
                            )
                            // The second strip covers only the band from 5.6dp to 18.4dp, so it is
                            // 12.8dp tall. Both strips are painted in the container color over the
                            // border-colored fill.
                            drawRect(
                                color = containerColor,
                                topLeft = Offset(x.toPx(), nubTop),
                                size = Size(width = lineWidth, height = nubBottom - nubTop)
                            )
                        }
                )
                // Categories are numbered 1 to 5 in the UI and passed to onSelect that way. The
                // "ALL" box below passes 0, so 0 must stay unused by the categories.
                repeat(5) { index ->
                    Surface(
                        color = if (index + 1 == runningSection) containerColor else containerColor,
                        contentColor = if (index + 1 == runningSection) {
                            // The running section's text color is fixed per theme instead of
                            // coming from the color scheme. Themes not listed fall back to
                            // near-black.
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
                            // A list shorter than five entries is not an error: missing slots
                            // count as 0. Any count of zero or less shows "-" instead of a number.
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
                // At 52dp - 1dp = 51dp wide, this box lines up with the strip offset drawn above.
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
