package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.verbtrainer.ui.theme.notoJpAt

/**
 * Leading glyph of a settings row: draws [kanji] as a non-seal
 * [SettingsCenteredGlyph] with its default size. [fontSize] and [color]
 * are not used.
 */
@Composable
fun SettingsLeadingGlyph(
    kanji: String,
    fontSize: TextUnit,
    color: Color,
) {
    SettingsCenteredGlyph(kanji = kanji, seal = false)
}

/**
 * Kanji drawn centred by its actual glyph bounds inside the canvas.
 *
 * - **Neutral** (settings rows): theme-dependent glyph colour, light in DARK
 *   and dark in LIGHT.
 * - **Seal**: white glyph in a bolder weight, slightly smaller tile and text.
 */
@Composable
fun SettingsCenteredGlyph(
    kanji: String,
    seal: Boolean = false,
    modifier: Modifier = Modifier.size(if (seal) 24.dp else 26.dp),
    glyphSize: TextUnit = if (seal) 16.sp else 20.sp,
) {
    // The seal keeps a white glyph in both themes; the settings glyphs
    // follow the live theme.
    val glyph = if (seal) {
        Color.White
    } else if (LocalAppTheme.current == AppTheme.DARK) {
        Color(0xFFD7D2C8)
    } else {
        Color(0xFF4B4945)
    }
    val fontFamily = remember(seal) {
        if (seal) notoJpAt(700) else notoJpAt(580)
    }
    val resolver = LocalFontFamilyResolver.current
    val notoTypeface: Typeface = resolver.resolve(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Normal,
    ).value as Typeface
    // The paint is rebuilt only when the resolved typeface changes; size and colour are set on
    // every draw.
    val textPaint = remember(notoTypeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = notoTypeface }
    }
    val textPath = remember { Path() }
    val bounds = remember { RectF() }

    Canvas(
        modifier = modifier,
    ) {
        // Measure-then-place the glyph centred within the canvas using a
        // real text path.
        textPaint.textSize = glyphSize.toPx()
        textPaint.color = glyph.toArgb()
        // The path and bounds are reused across draws, so the previous outline is cleared before
        // measuring this string.
        textPath.reset()
        textPaint.getTextPath(kanji, 0, kanji.length, 0f, 0f, textPath)
        textPath.computeBounds(bounds, true)
        // Path bounds are relative to the drawing origin, so subtracting bounds.left cancels the
        // glyph's side bearing. For example, width 78px, bounds width 54, left 3 gives cx = 12 - 3
        // = 9.
        val cx = (size.width - bounds.width()) / 2f - bounds.left
        // bounds.top is negative above the baseline, so cy ends up as a baseline. For example,
        // height 78, bounds height 50, top -44 gives cy = 14 + 44 = 58.
        val cy = (size.height - bounds.height()) / 2f - bounds.top
        drawContext.canvas.nativeCanvas.drawText(kanji, cx, cy, textPaint)
    }
}

/**
 * Label drawn left-aligned and vertically centred by its glyph bounds
 * while it stays on one line; once it wraps, the regular [Text] rendering
 * is shown instead.
 */
@Composable
fun SettingsCenteredLabel(label: String, color: Color, modifier: Modifier = Modifier) {
    val textStyle = androidx.compose.material3.LocalTextStyle.current
    val resolver = LocalFontFamilyResolver.current
    val notoTypeface: Typeface = resolver.resolve(
        fontFamily = textStyle.fontFamily,
        fontWeight = textStyle.fontWeight ?: FontWeight.Normal,
        fontStyle = textStyle.fontStyle ?: FontStyle.Normal,
    ).value as Typeface
    val textPaint = remember(notoTypeface) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = notoTypeface }
    }
    val textPath = remember { Path() }
    val bounds = remember { RectF() }
    val fontSize = 14.sp

    // True once the laid-out text spans more than one line.
    val fits = androidx.compose.runtime.remember(label) {
        androidx.compose.runtime.mutableStateOf(false)
    }

    // Text still does layout and sizing and reports the line count; only its drawing is replaced
    // while it stays on one line.
    Text(
        text = label,
        modifier = modifier.drawWithContent {
            // Once the text has wrapped, the normal multi-line Text drawing is used, because the
            // single-line path draw below cannot wrap.
            if (fits.value) {
                drawContent()
                return@drawWithContent
            }
            textPaint.textSize = fontSize.toPx()
            textPaint.color = color.toArgb()
            textPath.reset()
            textPaint.getTextPath(label, 0, label.length, 0f, 0f, textPath)
            textPath.computeBounds(bounds, true)
            // Only the vertical position is centred by ink bounds; x stays 0 so the label keeps
            // its left alignment.
            val cy = (size.height - bounds.height()) / 2f - bounds.top
            drawContext.canvas.nativeCanvas.drawText(label, 0f, cy, textPaint)
        },
        color = color,
        fontSize = fontSize,
        onTextLayout = { layout ->
            fits.value = layout.lineCount > 1
        },
    )
}
