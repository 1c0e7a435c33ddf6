package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val EXAMPLE_LINE_PAD = 10.dp
private val EXAMPLE_LABEL_SP = 11.sp

/** Example sentence with its reading and its RU / EN translations. */
@Composable
fun ExampleBlock(
    jp: String,
    ru: String?,
    en: String?,
    furi: String? = null,
    vm: QuizViewModel? = null,
) {
    val palette = dictPalette(LocalAppTheme.current)
    var autoFuri by remember(jp) { mutableStateOf<String?>(null) }
    // A blank stored reading counts as none, so derivation can still run.
    val baseFuri = furi?.takeIf { !it.isBlank() }

    // Without a stored reading, derive one from the morphological analyzer,
    // but only if it round-trips back to the original sentence.
    LaunchedEffect(jp, baseFuri) {
        // Clear first so an earlier derived reading never lingers when this run returns early or
        // rejects its result.
        autoFuri = null
        // Sentences without kanji need no reading.
        if (baseFuri != null || jp.isBlank() || !jp.any { MorphAnalyzer.isKanji(it) }) return@LaunchedEffect
        val tokens = MorphAnalyzer.tokenize(jp) ?: return@LaunchedEffect
        val ruby = MorphAnalyzer.furiganaFor(jp, tokens)
        // Accept only a result that adds markup and whose stripped text equals jp exactly, so the
        // shown sentence is never altered.
        if (ruby != jp && MorphAnalyzer.stripRuby(ruby) == jp) {
            autoFuri = ruby
        }
    }

    val shownFuri = baseFuri ?: autoFuri
    val hasFuri = shownFuri != null
    val accent = LocalMenuStyle.current.accent.copy(alpha = 0.5f)
    // Vertical centre of the "Example" label; negative until it has been laid out.
    var labelMidY by remember { mutableStateOf(-1f) }
    val labelPadPx = with(LocalDensity.current) { 2.dp.toPx() }

    Box(
        Modifier
            .fillMaxWidth()
            .drawBehind {
                // No line is drawn until the label is laid out; after that it runs from the
                // label's middle to the bottom.
                if (labelMidY >= 0f) {
                    drawLine(
                        accent,
                        Offset(0f, labelMidY),
                        Offset(0f, size.height),
                        strokeWidth = 2.dp.toPx(),
                    )
                }
            }
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = EXAMPLE_LINE_PAD, top = 2.dp, bottom = 2.dp)
        ) {
            Text(
                tr("Example", "Пример"),
                fontSize = EXAMPLE_LABEL_SP,
                color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                onTextLayout = { labelMidY = labelPadPx + it.size.height / 2f },
            )
            Spacer(Modifier.height(3.dp))
            if (vm != null) {
                // Speech uses the reading when one exists, else the plain sentence.
                val line = rememberSpeechLine(shownFuri ?: jp, jp)
                val speaking = line.speaking
                WordMiniCardHost(vm, palette, karaoke = line.karaoke) { onSelect ->
                    JpExampleRow(hasFuri, jp, shownFuri, palette, onSelect, line, speaking)
                }
            } else {
                JpExampleRow(hasFuri, jp, shownFuri, palette, null)
            }
            if (!ru.isNullOrBlank()) {
                Spacer(Modifier.height(3.dp))
                RuEnLine("RU", ru, false, false, false)
            }
            if (!en.isNullOrBlank()) {
                Spacer(Modifier.height(1.dp))
                RuEnLine("EN", en, false, false, false)
            }
        }
    }
}
