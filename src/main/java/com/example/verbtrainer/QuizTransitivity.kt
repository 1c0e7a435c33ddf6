package com.example.verbtrainer

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val TRT_PLAY_SLOT = 22.dp
private val TRT_COL_PAD = 4.dp

@Composable
private fun BoxWithConstraintsScope.trPairTableContent(
    question: QuizViewModel.TransitivityQuestion,
    density: Density,
    ruFrame: Boolean,
    modifier: Modifier,
    model: QuizViewModel,
) {
    // Width left for a word in one of the two columns, after padding and play slots.
    val availWord = (maxWidth / 2f - TRT_COL_PAD * 2f - TRT_PLAY_SLOT * 2f)
    // The floor of 1 avoids dividing by zero when both words are empty.
    val longestWordLen = maxOf(
        question.viWord.length,
        question.vtWord.length,
        1,
    )
    // Font size comes from the widest word's share of the column. Dividing by fontScale keeps the
    // text inside the column after the system's font scaling is applied. For example, with
    // maxWidth 360dp: 180 - 8 - 44 = 128dp, and a 4-character word gives 32, which is capped at
    // 20sp.
    val rawFont = availWord.value / longestWordLen / density.fontScale
    // The 11sp floor can still overflow the column for very long words.
    val kanaFont = (rawFont.coerceAtLeast(11f)).coerceAtMost(20f).sp
    val meaningFont =
        if (maxOf((if (ruFrame) question.vi.ru else question.vi.en).length, (if (ruFrame) question.vt.ru else question.vt.en).length) > 24) 11.sp else 12.sp
    val intransLabel = tr("Intransitive", "Непереходный")
    val transLabel = tr("Transitive", "Переходный")
    // The caller's modifier goes only on the transitive column and the sections.
    val pairModifier = modifier

    Column(Modifier.fillMaxWidth()) {
        // --- Intransitive  /  Transitive ---
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Both columns use the same kana size, so the pair lines up visually.
            TrPairColumn(
                model = model,
                kanji = "自",
                headerLabel = intransLabel,
                word = question.viWord,
                reading = question.viReading,
                meaning = if (ruFrame) question.vi.ru else question.vi.en,
                kanaFontSize = kanaFont,
                meaningFontSize = meaningFont,
                isCorrect = !question.askVt,
                modifier = Modifier.weight(1f),
            )
            TrPairColumn(
                model = model,
                kanji = "他",
                headerLabel = transLabel,
                word = question.vtWord,
                reading = question.vtReading,
                meaning = if (ruFrame) question.vt.ru else question.vt.en,
                kanaFontSize = kanaFont,
                meaningFontSize = meaningFont,
                isCorrect = question.askVt,
                modifier = Modifier
                    .weight(1f)
                    .then(pairModifier),
            )
        }

        TrPairSection(tr("Particle required", "Требуется частица"), "~が", "~を", pairModifier)

        // With no endings available, the section says the stem changes and shows no endings.
        val tails = model.trSideTails()
        if (tails != null) {
            TrPairSection(
                tr("Plain form ending in", "Словарная форма на"),
                tails.first,
                tails.second,
                pairModifier,
            )
        } else {
            TrPairSection(tr("The stem changes", "Основа меняется"), null, null, pairModifier)
        }
    }
}
