package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val EXAMPLE_LINE_W = 2.dp     // line thickness
private val EXAMPLE_LINE_TOP = 13.sp     // line top while the example label is not measured yet
private val EXAMPLE_LABEL_SP = 11.sp     // example label font size
private val EXAMPLE_LINE_BOTTOM = 4.dp      // small gap from the example text bottom
// Play icon a shade below the word/meaning baselines; negative values sit it a bit
// higher.
private val PLAY_BASELINE_NUDGE = 1.dp

// Vertical line beside the example block: from the label's top (or a fixed top until
// the label is measured) down to the text bottom.
private fun DrawScope.drawExampleLine(color: Color, labelBaseline: MutableState<Float>) {
    val top = if (labelBaseline.value > 0f)
        // Zero means the label is not measured yet. The top sits about 0.85 of the label font size
        // above its baseline, near the cap top. For example, at 1x density a baseline at 40px
        // gives a top of 40 − 9.35 = 30.65px.
        labelBaseline.value - EXAMPLE_LABEL_SP.toPx() * 0.85f
    else EXAMPLE_LINE_TOP.toPx()
    val bottom = size.height - EXAMPLE_LINE_BOTTOM.toPx()
    // A block shorter than the top plus the bottom gap would give a negative height, so no line is
    // drawn.
    if (bottom > top) {
        drawRect(color, topLeft = Offset(0f, top),
            size = Size(EXAMPLE_LINE_W.toPx(), bottom - top))
    }
}

// Stores the label's first baseline, shifted by [offset], for drawExampleLine.
private fun storeLabelBaseline(offset: Float, labelBaseline: MutableState<Float>, layout: TextLayoutResult) {
    labelBaseline.value = layout.firstBaseline + offset
}

@Composable
private fun exampleWordTapRow(
    speaking: Boolean, primary: String, secondary: String,
    palette: DictPalette, line: SpeechLine, compact: Boolean,
    onWordTap: (String, String, WordCat?) -> Unit
) {
    // Remembered per line so recompositions reuse one onClick.
    val doSpeak = remember(line) { { line.toggle() } }
    JpExampleRow(speaking, primary, secondary, palette, onWordTap, doSpeak, compact)
}

// Speak/stop button: an 18dp-wide clickable slot as tall as the text line, with the
// icon centered inside.
@Composable
fun JpSpeakTrailing(
    speaking: Boolean, tint: Color, baseSize: TextUnit = 14.sp, onClick: () -> Unit
) {
    // The slot is 1.6× the font size tall. The default 14sp gives 22.4sp, converted to dp.
    val target = with(LocalDensity.current) { (baseSize.value * 1.6f).sp.toDp() }
    val interactionSource = remember { MutableInteractionSource() }
    Box(modifier = Modifier
        .size(width = 18.dp, height = target)
        .offset(y = PLAY_BASELINE_NUDGE)
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center) {
        val icon = if (speaking) AppIcons.stop else AppIcons.play
        val desc = if (speaking)
            tr("Stop", "Остановить") else tr("Play", "Воспроизвести")
        val iconModifier = Modifier.size(
            if (speaking) 15.dp * 0.85f else 15.dp)
        Icon(imageVector = icon, contentDescription = desc,
            modifier = iconModifier, tint = tint)
    }
}

// Trailing speak button for reference rows; null when there is no text to speak.
fun refSpeakTrailing(
    text: String, plan: List<SpeechChunk>, speaking: Boolean,
    tint: Color, baseSize: TextUnit
): (@Composable () -> Unit)? {
    if (text.isBlank()) return null
    return {
        // Tapping while speaking stops playback.
        val onClick = remember(speaking, plan, text) {
            {
                if (speaking) JapaneseTts.stop()
                else JapaneseTts.speakAll(plan.map { it.text }, text)
                // Unit keeps the lambda typed () -> Unit whatever each branch returns.
                Unit
            }
        }
        JpSpeakTrailing(speaking, tint, baseSize, onClick)
    }
}
