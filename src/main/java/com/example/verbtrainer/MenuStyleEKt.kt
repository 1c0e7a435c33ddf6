/*
 * Draws a one-line section label on a Compose Canvas using Android Paint objects, placing each
 * piece from left to right. Typefaces are resolved in composition, and each Paint is remembered
 * per typeface. Text widths are kept in a map so that redraws skip measureText. A running x cursor
 * ties the drawing steps together, since each piece moves it on by its measured width plus a 6dp
 * gap. The semantics block supplies a content description because the text drawn on the canvas is
 * not exposed as text nodes.
 */
package com.example.verbtrainer

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.material3.LocalTextStyle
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
import java.util.LinkedHashMap

// Draws a section label: the Japanese section word, the localized section name,
// an optional description and an optional due count.
@Composable fun StyleEMixedCategoryLabel(
    section: Int,
    color: Color,
    modifier: Modifier = Modifier,
    description: String = "",
    due: Int? = null,
) {
    // Any section outside 0, 1, 2, 3 and 5, including 4 and negative values, falls through to the
    // else label.
    val jpLabel = when (section) {
        0 -> "\u6d3b\u7528"
        1 -> "\u6587\u6cd5"
        2 -> "\u5358\u8a9e"
        3 -> "\u52a9\u6570\u8a5e"
        5 -> "\u81ea\u4ed6"
        else -> "\u5168\u90e8"
    }
    // Section 3 takes its name from its own bilingual tr pair instead of from quizSectionName.
    val sectionName = if (section == 3) {
        tr("Counters", "\u0421\u0447\u0451\u0442\u043d\u044b\u0435 \u0441\u043b\u043e\u0432\u0430")
    } else {
        quizSectionName(section)
    }
    val jpFamily = remember { notoJpAt(500) }
    val resolver = LocalFontFamilyResolver.current
    // resolve returns a State, and its value is cast to the platform Typeface that Paint needs.
    val jpTypeface = resolver.resolve(jpFamily, FontWeight.Normal, FontStyle.Normal).value as Typeface
    val semiBoldTypeface = resolver.resolve(
        LocalTextStyle.current.fontFamily, FontWeight.SemiBold, FontStyle.Normal,
    ).value as Typeface
    // Text size and color are set on these Paints inside the draw block, so only the typeface is
    // used as a remember key.
    val jpPaint = remember(jpTypeface) { Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = jpTypeface } }
    val namePaint = remember(semiBoldTypeface) { Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = semiBoldTypeface } }
    val normalTypeface = resolver.resolve(
        LocalTextStyle.current.fontFamily, FontWeight.Normal, FontStyle.Normal,
    ).value as Typeface
    val descriptionPaint = remember(normalTypeface) { Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = normalTypeface } }
    val secondaryColor = styleESecondaryColor()
    // This Paint is separate from namePaint even though it uses the same typeface, because the
    // draw block gives it its own size and color.
    val duePaint = remember(semiBoldTypeface) { Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = semiBoldTypeface } }
    // A null due is only mapped to 0 for the color; the count itself is drawn only when due is
    // non-null.
    val dueColor = styleEDueColor(due ?: 0)
    // Russian word-section names are long, so they are drawn smaller
    val compactRu = if (section == 2) LocalStrings.current.lang == AppLanguage.RU else false
    // Vertical nudge of the section name for the Russian font metrics
    val nameOffset = if (LocalStrings.current.lang == AppLanguage.RU) {
        when (section) {
            0, 1 -> 2.dp
            2 -> (-1).dp
            else -> 0.dp
        }
    } else {
        0.dp
    }
    // Measured text widths, valid as long as the typefaces stay the same
    val widthCache = remember(jpTypeface, semiBoldTypeface, normalTypeface) { LinkedHashMap<String, Float>() }
    Canvas(
        modifier = modifier.semantics {
            // With an empty description and a due of 3, this gives "<jp> <name> : 3".
            contentDescription = "$jpLabel $sectionName $description${if (due != null) ": $due" else ""}".trim()
        },
    ) {
        val canvas = drawContext.canvas.nativeCanvas
        // On a 40px-tall canvas the baseline falls at 30px.
        val baseline = size.height * 0.75f
        val labelColor = color.toArgb()

        jpPaint.textSize = 11.sp.toPx()
        jpPaint.color = labelColor
        canvas.drawText(jpLabel, 0f, baseline, jpPaint)
        // If the measured width is 22px and the density is 2, the name starts at 22 + 12 = 34px.
        var x = widthCache.getOrPut("jp:${jpPaint.textSize}:$jpLabel") { jpPaint.measureText(jpLabel) } + 6.dp.toPx()

        namePaint.textSize = (if (compactRu) 12.sp else 13.sp).toPx()
        namePaint.color = labelColor
        // nameOffset shifts only the name's baseline, and a positive value moves it down.
        canvas.drawText(sectionName, x, baseline + nameOffset.toPx(), namePaint)
        x += widthCache.getOrPut("name:${namePaint.textSize}:$sectionName") { namePaint.measureText(sectionName) }

        if (description.isNotEmpty()) {
            x += 6.dp.toPx()
            descriptionPaint.textSize = 12.sp.toPx()
            descriptionPaint.color = secondaryColor.toArgb()
            canvas.drawText(description, x, baseline, descriptionPaint)
            x += widthCache.getOrPut("desc:${descriptionPaint.textSize}:$description") {
                descriptionPaint.measureText(description)
            }
        }
        if (due != null) {
            x += 6.dp.toPx()
            duePaint.textSize = 12.sp.toPx()
            duePaint.color = dueColor.toArgb()
            // The due text is not measured because nothing is drawn after it.
            canvas.drawText("$due", x, baseline, duePaint)
        }
    }
}
