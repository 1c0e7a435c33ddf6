package com.example.verbtrainer

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.layout.fillMaxWidth

/**
 * Outlined text built from RemoteViews: the eight widget_tr_* copies around the main text are drawn
 * in [outline], the main widget_tr_text in [foreground]. All copies use [fontSizeSp] in sp.
 *
 * [wrapWidth] selects the widget_word_outline layout instead of widget_translation_outline.
 */
@Composable
fun WidgetTextOutline(
    text: String,
    foreground: Color,
    outline: Color,
    fontSizeSp: Float,
    bold: Boolean = false,
    wrapWidth: Boolean = false,
    modifier: GlanceModifier = GlanceModifier.fillMaxWidth(),
) {
    val packageName = LocalContext.current.packageName
    // Keyed on every input, so the RemoteViews are rebuilt only when one of them changes.
    val views = remember(text, packageName, foreground, outline, fontSizeSp, bold, wrapWidth) {
        // The same (optionally bold) text goes to the outline copies and the main text.
        val mainText = if (bold && text.isNotEmpty()) {
            // Empty text gets no span and is passed on as the plain string.
            SpannableString(text).apply {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        } else {
            text
        }
        RemoteViews(
            packageName,
            if (wrapWidth) R.layout.widget_word_outline else R.layout.widget_translation_outline,
        ).apply {
            // Converted once and shared by all eight outline copies.
            val outlineColor = outline.toArgb()
            intArrayOf(
                R.id.widget_tr_nw, R.id.widget_tr_n, R.id.widget_tr_ne,
                R.id.widget_tr_w, R.id.widget_tr_e,
                R.id.widget_tr_sw, R.id.widget_tr_s, R.id.widget_tr_se,
            ).forEach { id ->
                setTextViewText(id, mainText)
                setTextColor(id, outlineColor)
                // The copies share the main text's size so they line up behind it as the outline.
                setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, fontSizeSp)
            }
            setTextViewText(R.id.widget_tr_text, mainText)
            setTextColor(R.id.widget_tr_text, foreground.toArgb())
            setTextViewTextSize(R.id.widget_tr_text, TypedValue.COMPLEX_UNIT_SP, fontSizeSp)
        }
    }
    // The same views object is reused across recompositions until a remember key changes.
    AndroidRemoteViews(remoteViews = views, modifier = modifier)
}
