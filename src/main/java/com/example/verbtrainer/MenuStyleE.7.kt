package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.verbtrainer.ui.theme.notoJpAt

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
    val jp = styleECategoryWord(section)
    // The leading space separates the count from the word. The string is empty when hidden or when
    // due is zero or less, and then nothing is drawn for it.
    val d = if (showDueCount && due > 0) " ${quizDueLabel(due)}" else ""
    val familyName = remember(active) { notoJpAt(if (active) 650 else 500) }
    val resolver = LocalFontFamilyResolver.current
    val typeface = resolver.resolve(familyName, FontWeight.Normal, FontStyle.Normal).value as Typeface
    // The due-count paint starts as a copy of the main paint, so both share the typeface.
    val paints = remember(typeface) {
        val main = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }
        main to Paint(main)
    }
    // This Rect is reused on every draw and overwritten by getTextBounds.
    val area = remember { Rect() }
    val desc = LocalAppTheme.current.let { t -> Color(if (t == AppTheme.DARK) 0xFFF4BF60L else 0xFF9C6610L) }
    var descText = quizSectionName(section)
    // The spoken description includes the count whenever due > 0, even when showDueCount hides it
    // on screen.
    if (due > 0) descText = "$descText: $due"
    val ge = Modifier.semantics { contentDescription = descText }
    Canvas(modifier = modifier.then(ge)) {
        val (mainPaint, descPaint) = paints
        // Sizes are set on every draw because the paints are kept only per typeface.
        mainPaint.textSize = 13.sp.toPx() * fontScale
        descPaint.textSize = mainPaint.textSize * 0.62f
        val baseShift = mainPaint.textSize * 0.22f // drop the due count below the baseline
        mainPaint.getTextBounds(jp, 0, jp.length, area)
        val mainW = mainPaint.measureText(jp)
        val descW = descPaint.measureText(d)
        val x = (size.width - mainW - descW) / 2f  // centre the (JP + due) run as a whole
        // Subtracting area.top, which is negative for glyphs above the baseline, centres the ink
        // bounds rather than the font metrics. For example, height 26 with bounds top -14 and
        // bottom 4 gives (26 - 18) / 2 + 14 = 18.
        val base = (size.height - area.height()) / 2f - area.top
        mainPaint.color = color.toArgb()
        descPaint.color = desc.toArgb()
        drawContext.canvas.nativeCanvas.apply {
            drawText(jp, x, base, mainPaint)
            if (d.isNotEmpty()) drawText(d, x + mainW, base + baseShift, descPaint)
        }
    }
}

/** The user-visible category word for a section index; unknown sections fall back to ゼンブ. */
private fun styleECategoryWord(section: Int): String = listOf("カツヨウ","ブンポウ","タンゴ","ジョスウシ").getOrElse(section) { if (section == 5) "ジタ" else "ゼンブ" }
