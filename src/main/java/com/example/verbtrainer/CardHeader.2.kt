package com.example.verbtrainer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Furigana is shown unless a provider above sets this to false.
 */
private val LocalShowFurigana = staticCompositionLocalOf { true }

/**
 * A note line: furigana over kanji where the text can be annotated, rendered through
 * [TappableJapaneseText] (inside the mini-card host when a quiz model is given). When
 * [showLabel] is set, a "Note" label toggles the body open and closed.
 *
 * [speakable] adds the karaoke highlight of [rememberSpeechLine]. Off by default.
 *
 * [reserveRubySpace] pads the line by the ruby rise ([rubyRiseFor]) while furigana is shown.
 * Off by default.
 */
@Composable
fun WordNoteLine(
    text: String,
    vm: QuizViewModel?,
    showLabel: Boolean = true,
    fontSize: TextUnit = 13.sp,
    speakable: Boolean = false,
    reserveRubySpace: Boolean = false,
) {
    // The palette's card text colour, else the theme's onSurface.
    val palette = LocalAppTheme.current.dictPalette()
    val lineColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    // Plain text with kanji gets furigana once the analyser has tokenised it; the plain text
    // shows meanwhile and stays if the annotated result doesn't strip back to it.
    val furi by produceState(text, text) {
        value = text
        // Text that already carries ruby markup is shown as given and never re-annotated.
        if (MorphAnalyzer.stripRuby(text) != text) return@produceState
        // Tokenising runs only when a kanji is present; kana-only or Latin text keeps the plain
        // value.
        val tokens = if (text.any { MorphAnalyzer.isKanji(it) }) MorphAnalyzer.tokenize(text) else null
        if (tokens == null) return@produceState
        val withFuri = MorphAnalyzer.furiganaFor(text, tokens)
        // The annotation is kept only if it adds ruby and strips back to exactly the input, so a
        // tokeniser mismatch can't alter the visible text.
        if (withFuri != text && MorphAnalyzer.stripRuby(withFuri) == text) value = withFuri
    }
    // Ruby shows only when the text carries it and the furigana switch is on.
    val hasRuby = MorphAnalyzer.stripRuby(furi) != furi && LocalShowFurigana.current
    val fontScale = if (hasRuby) 1.65f else 1.15f
    // Ruby is half the body size plus one; 13sp text gives 7.5sp ruby.
    val rubySize = (fontSize.value * 0.5f + 1f).sp
    // With reserveRubySpace, the line is padded by the ruby's rise above it.
    val riseReserve = if (reserveRubySpace && hasRuby) {
        // A negative rise is clamped to zero so the padding never goes negative.
        rubyRiseFor(fontSize, rubySize, 0.dp).coerceAtLeast(0.dp)
    } else {
        0.dp
    }
    val contentInset = if (reserveRubySpace && hasRuby) riseReserve else 0.dp
    val modifier = Modifier.fillMaxWidth().padding(
        start = contentInset, top = riseReserve, end = contentInset,
    )
    // Whether the note body is open; a new text opens it again. Without the label
    // the body always stays open.
    var expanded by remember(text) { mutableStateOf(true) }
    // sp runs from 1 (open) to 0 (closed) over 220ms; without a label the target stays 1, so the
    // body never collapses.
    val sp by animateFloatAsState(
        if (expanded || !showLabel) 1f else 0f, tween(220), label = "noteExpand",
    )
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showLabel) {
            val accent = LocalMenuStyle.current.accent
            Row(
                Modifier.clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    tr("Note", "Примечание"),
                    color = accent,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                )
                Spacer(Modifier.width(2.dp))
                Icon(
                    AppIcons.chevronDownTb,
                    if (expanded) tr("Collapse", "Свернуть") else tr("Expand", "Развернуть"),
                    Modifier.size(14.dp).graphicsLayer { alpha = sp },
                    accent,
                )
            }
        }
        Column(Modifier.clipToBounds().layout { m, c ->
            val p = m.measure(c)
            // The body reports its height scaled by sp while keeping its full width, and
            // clipToBounds hides the rest; a 200px body at sp 0.5 takes 100px, and at 0 it takes
            // none.
            layout(p.width, (p.height * sp).toInt()) { p.place(0, 0) }
        }.graphicsLayer { alpha = sp }) {
            if (showLabel) Spacer(Modifier.height(2.dp))
            if (vm != null) {
                // The key includes the text, so each distinct note gets its own speech line.
                val line = if (speakable) rememberSpeechLine(furi, "note/$text") else null
                val accent = LocalMenuStyle.current.accent
                WordMiniCardHost(vm, palette, true, line?.karaoke) { onTapWord ->
                    TappableJapaneseText(
                        furi, fontSize, lineColor, onTapWord = onTapWord,
                        fontScale = fontScale, ruby = true, multiline = true, modifier = modifier,
                        speechLine = line, karaokeColor = accent,
                    )
                }
            } else {
                TappableJapaneseText(
                    furi, fontSize, lineColor,
                    fontScale = fontScale, ruby = true, multiline = true, modifier = modifier,
                )
            }
        }
    }
}
