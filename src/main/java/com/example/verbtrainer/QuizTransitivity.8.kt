package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Upward nudge applied to the reading line, and to the gloss below it when a
// reading is shown.
private val TRQ_READING_LIFT = (-3f).dp

// Body of the transitivity quiz card: the source prompt, the answer table once
// checked, and the dispute flag.
@Composable
private fun ColumnScope.TrCardBody(
    coordinates: Array<LayoutCoordinates?>,
    model: QuizViewModel,
    question: QuizViewModel.TransitivityQuestion?,
    z: Boolean,
    pairFraction: MutableState<Float>,
) {
    // Records the card's layout coordinates.
    val cardCapture = remember(coordinates) {
        { coords: LayoutCoordinates -> trCaptureCardCoordinates(coordinates, coords) }
    }
    // The card's coordinates go into the shared array. The lambda is remembered per array, so the
    // same instance is passed on each recomposition.
    Box(Modifier.fillMaxSize().onGloballyPositioned(cardCapture)) {
        // This is drawn first, so it stays behind the dots, the prompt and the table.
        QuizCardSakura(model.trChecked)
        // The mark dots sit outside the dispute fade, so they hold full
        // strength.
        if (question != null && model.srsEnabled) {
            MarkDots(
                model.trMarks,
                3,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = CTR_MARKS_TOP, end = CTR_MARKS_END)
                    .quizCornerHalo(),
            )
        }
        Column(
            Modifier
                .fillMaxSize()
                .disputeFlagFade(model.trChecked)
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
            // Centre the stack in the FULL card: the dispute flag floats over
            // the bottom instead of holding a reserved strip.
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The flex region holding the source word, centred.
            Column(
                Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The ellipsis covers loading and an empty verb list. The message shows only when
                // verbs exist but no pair was produced.
                if (question == null) {
                    EmptyState(
                        if (model.trLoading || model.allVerbs.isEmpty()) "…"
                        else tr("No verb pairs found in the dictionary.",
                            "Пар глаголов в словаре не нашлось."),
                    )
                } else if (!model.trChecked) {
                    // Smaller font for headwords longer than four characters.
                    val sp = if (question.srcWord.length > 4) 28.sp else 34.sp
                    // Only the role "自" is labelled intransitive. Any other role, including an
                    // unexpected one, shows as transitive.
                    TrRoleLabel(
                        question.srcRole,
                        if (question.srcRole == "自") tr("Intransitive", "Непереходный")
                        else tr("Transitive", "Переходный"),
                        Modifier.padding(bottom = 1.dp),
                    )
                    val wordSpeech = model.trSourceSpeech()
                    val tableStyle = LocalMenuStyle.current
                    // Records the word row's coordinates along with the pair fraction.
                    val wordCapture = remember(coordinates) {
                        { coords: LayoutCoordinates ->
                            trCaptureWordCoordinates(coordinates, pairFraction, coords)
                        }
                    }
                    // Laying out the word row writes its coordinates and pairFraction. Once
                    // checked, this row is no longer composed, so TrPairTable reads the value from
                    // the last unchecked layout.
                    TrWordRow("", wordSpeech, tableStyle.accent, Modifier.onGloballyPositioned(wordCapture)) {
                        trWordRowContent(question, sp, this)
                    }
                    // The same condition is repeated in the gloss offset below. Change both
                    // together, or the gloss and reading will drift apart.
                    if (question.srcReading.isNotBlank() &&
                        question.srcReading != question.srcWord
                    ) {
                        // The reading is shown only when it differs from the word.
                        Text(
                            question.srcReading,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp,
                            lineHeight = 17.sp,
                            maxLines = 1,
                            modifier = Modifier.offset(y = TRQ_READING_LIFT),
                        )
                    }
                    Text(
                        question.srcGloss(z),
                        fontSize = 13.sp, lineHeight = 16.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 1.dp)
                            // Follows the reading's lift when a reading is shown.
                            .offset(y = if (question.srcReading.isNotBlank() && question.srcReading != question.srcWord) TRQ_READING_LIFT else 0.dp),
                    )
                }
            }
            // The inline dispute surface appears only before checking. After that, QuizDisputeFlag
            // at the bottom end takes its place.
            if (question != null && !model.trChecked) {
                Spacer(Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.07f),
                ) { trDisputeContent(model, z) }
                // A trailing spacer pushes the centred stack upward by QUIZ_PROMPT_LIFT.
                Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
            }
        }
        // The table comes after the Column in the Box, so it draws on top of the whole card. It
        // sits outside the dispute fade.
        if (question != null && model.trChecked) {
            TrPairTable(model, question, z, pairFraction.value, Modifier.fillMaxSize())
        }
        if (model.trChecked) {
            QuizDisputeFlag(
                model, 5,
                Modifier.align(Alignment.BottomEnd),
            )
        }
    }
}
