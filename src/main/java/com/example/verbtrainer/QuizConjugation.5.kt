package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Одна кнопка ▶/■ рядом с японским словом: play, пока озвучка не идёт, stop на время
 * воспроизведения (то же имя озвучки). Тап переключает озвучку.
 */
@Composable
fun speakButton(speakName: String, iconTint: Color) {
    // Playback state is read per name, so only the button whose name is playing shows stop and the
    // others show play.
    val isThis = JapaneseTts.isSpeaking(speakName)
    // The click area spans the whole box, not just the icon.
    val m = Modifier.fillMaxSize().clickable { JapaneseTts.toggleSpeak(speakName) }
    // The stop icon is drawn at 85% of the box and the play icon at full size.
    val img = if (isThis) AppIcons.stop else AppIcons.play
    val desc = if (isThis) tr("Stop", "Остановить") else tr("Play", "Воспроизвести")
    Box(modifier = m, contentAlignment = Alignment.Center) {
        Icon(
            imageVector = img,
            contentDescription = desc,
            modifier = Modifier.fillMaxSize(if (isThis) 0.85f else 1f),
            tint = iconTint
        )
    }
}

private fun openCardOnTap(viewModel: QuizViewModel) { viewModel.openCurrentCard() }

private fun openCardOnClick(viewModel: QuizViewModel) { viewModel.openCurrentCard() }

/** Ширина измеренного текста в пикселях. */
private var MutableState<Int>.textSize: Int
    get() = this.value
    private set(value) { this.value = value }

private fun MutableState<Int>.onTextSizeMeasured(r: TextLayoutResult) {
    textSize = r.size.width
}

/**
 * This reads and writes the receiver's value just like textSize, so one state object used for both
 * keeps only the last width.
 */
private var MutableState<Int>.lineWidth: Int
    get() = this.value
    private set(value) { this.value = value }

private fun MutableState<Int>.onLineWidthMeasured(r: TextLayoutResult) {
    lineWidth = r.size.width
}

/**
 * Строка формы квиза: метка формы (жирным) и, если есть и не скрыта, подсказка «…» обычным
 * начертанием, одной строкой с подбором размера шрифта.
 */
@Composable
private fun quizFormText(viewModel: QuizViewModel, ui: Strings) {
    val prompt = viewModel.quizFormLabel(ui.lang)
    val hint = viewModel.quizFormHint(ui.lang)
    // Both states reset to their initial values whenever the label or hint text changes.
    var fontSize by remember(prompt, hint) { mutableStateOf(13f) }
    var hintOn by remember(prompt, hint) { mutableStateOf(true) }   // прячет/показывает подсказку
    val built = buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(prompt) }
        if (hint.isNotEmpty() && hintOn) {
            // Two spaces separate the hint from the bold label, and an empty hint adds nothing.
            withStyle(SpanStyle(fontWeight = FontWeight.Normal)) { append("  «$hint»") }
        }
    }
    // Each new label or hint starts at 13sp, and a layout that fits the width sets 14sp, which
    // causes one more recomposition.
    Text(
        text = built,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = fontSize.sp, textAlign = TextAlign.Center,
        lineHeight = 16.sp,
        softWrap = false, maxLines = 1,
        onTextLayout = { r -> if (!r.didOverflowWidth) { fontSize = 14f }
             },
    )
}
