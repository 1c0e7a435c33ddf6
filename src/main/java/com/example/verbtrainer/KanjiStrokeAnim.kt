package com.example.verbtrainer

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.core.content.res.ResourcesCompat

const val KANJI_FIT = 0.86f
const val KANJI_GRID = 109f
private const val WGHT = 460

/**
 * Outline of [ch] in the bundled Noto Sans JP at [sizePx], with its bounds.
 * Null if the font can't be loaded or the outline is empty.
 */
fun glyphOutline(context: Context, ch: String, sizePx: Float): Pair<Path, RectF>? {
    // getFont may throw or return null; either way no outline can be built, so both give null.
    val typeface: Typeface = try {
        ResourcesCompat.getFont(context, R.font.noto_sans_jp)
    } catch (e: Exception) {
        null
    } ?: return null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.typeface = typeface
    paint.textSize = sizePx
    // Variable weight axis; ignored where it can't be set.
    try {
        paint.setFontVariationSettings("'wght' $WGHT")
    } catch (e: Exception) {
    }
    val path = Path()
    // Origin is the baseline, so the path mostly lies above y = 0; callers should place it by
    // bounds, not by position.
    paint.getTextPath(ch, 0, ch.length, 0f, 0f, path)
    val bounds = RectF()
    path.computeBounds(bounds, true)
    // A blank or missing glyph yields zero-size bounds, which would break later scaling.
    return if (bounds.width() <= 0f || bounds.height() <= 0f) null else path to bounds
}

/** Animated brush rendering of [char]; delegates to [KanjiBrushGlyph]. */
@Composable
fun AnimatedKanjiGlyph(
    char: String,
    fontSize: TextUnit,
    color: Color,
    modifier: Modifier = Modifier,
    revealColor: Color = Color(0xFFE0574C),
    loop: Boolean = true,
    onDoubleTap: (() -> Unit)? = null,
) {
    KanjiBrushGlyph(char, fontSize, color, modifier, revealColor, loop, onDoubleTap)
}
