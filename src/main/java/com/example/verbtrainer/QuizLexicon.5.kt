package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun feedbackBody(model: QuizViewModel, fb: String?, help: LeechHelp?, variant: Int, feedbackState: QuizFeedbackState) {
    // Typo retry: show a spelling hint with a dismiss button.
    if (model.lexTypoRetry) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            Text(
                tr("Looks like a typo – check the spelling.",
                   "Похоже на опечатку – проверьте написание."),
                fontSize = 14.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Justify,
                modifier = Modifier.fillMaxWidth().padding(end = 32.dp),
            )
            IconButton(
                onClick = { feedbackState.dismissed = true },
                modifier = Modifier.align(Alignment.TopEnd).offset(x = 8.dp, y = (-8).dp).width(32.dp).height(32.dp),
            ) { Icon(CuteIcon(Cute(""), "Dismiss"), null, Modifier.size(22.dp), tint = Color.Transparent) }
        }
    }
    QuizMistakeNote(fb)
    // The divider appears only when both a non-blank note and leech help exist, so it never
    // separates a block from nothing.
    if (!fb.isNullOrBlank() && help != null) {
        Spacer(Modifier.height(10.dp))
        HorizontalDivider()
        Spacer(Modifier.height(10.dp))
    }
    QuizLeechHelp(help, variant, model)
}

/** Test-history header and list, used by both the single lexicon test and
 * the "All tests" mode. */
@Composable
internal fun ColumnScope.testHistoryBlock(
    isAll: Boolean,
    model: QuizViewModel,
    inPractice: Boolean,
    current: LexQuestion?,
) {
    Spacer(Modifier.height(4.dp))
    val scoreA = if (isAll) model.allScore else model.lexScoreShown
    val totalA = if (isAll) model.allAnswered else model.lexTotalShown
    // The same filter drives both clearing and the list, so Clear removes only the entries the
    // list shows.
    val filterGrade: Int? = if (isAll) null else 2

    TestHistoryHeader(
        score = scoreA,
        total = totalA,
        onClear = { model.clearTestLog(filterGrade) },
        onResetScore = { if (isAll) model.resetAllScores() else model.resetLexScore() },
    )
    Spacer(Modifier.height(1.dp))
    TestHistoryList(
        model = model,
        filterG = filterGrade,
        markOrderWord = if (!inPractice) current?.word else null,
        modifier = Modifier.fillMaxWidth().weight(1f),
    )
}

// ─── Speak button (Japanese TTS) ──────────────────────────────
@Composable
private fun LexiconSpeakButton(
    text: String,
    tint: Color,
    iconSize: androidx.compose.ui.unit.Dp = 22.dp,
    modifier: Modifier = Modifier,
) {
    // With no Japanese TTS the button takes no space at all.
    if (!JapaneseTts.available) return
    val active = JapaneseTts.isSpeaking(text)
    Box(
        modifier = modifier
            .size(iconSize)
            .clickable { JapaneseTts.toggleSpeak(text) },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector       = if (active) AppIcons.stop else AppIcons.play,
            contentDescription = if (active) tr("Stop", "Остановить")
                                 else         tr("Play", "Воспроизвести"),
            tint              = tint,
            modifier          = Modifier
                .width(if (active) iconSize * 0.85f else iconSize)
                .height(if (active) iconSize * 0.85f else iconSize),
        )
    }
}
