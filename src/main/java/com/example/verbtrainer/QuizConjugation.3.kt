package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

/**
 * Chooses between the review scaffold and the normal quiz scaffold. Both render the same
 * quizBoxContent, so the card and answer row look the same in either mode.
 */
@Composable
fun ConjugationQuizContent(
    model: QuizViewModel,
    strings: Strings,
    modifier: Modifier = Modifier,
    backgroundDrawableRes: Int? = null,
    backgroundScrim: Float = 0f,
    showFurigana: Boolean = true,
) {
    val palette = dictPaletteFor(backgroundDrawableRes)
    val focusManager = LocalFocusManager.current

    // Each result colour sits 20% (or 18%) of the way from the darker shade toward the lighter
    // one.
    val correctColor = lerp(Color(0xFF2E7D32), Color(0xFF58A44B), 0.20f)
    val wrongColor = lerp(Color(0xFFB71C1C), Color(0xFFC13A3A), 0.18f)

    // Review UI shows only while review items exist and the review is unfinished. Once
    // reviewCompleted is set, the normal scaffold takes over.
    val isReviewMode = model.reviewTotal > 0 && !model.reviewCompleted
    val showDetails = model.showEnglishMeaning
    // Created before the branch, so the same feedback state survives a switch from review mode to
    // normal mode.
    val state = remember { QuizFeedbackState() }

    // 復習モード専用UI。
    if (isReviewMode) {
        // On resume, autofocus here also needs reviewResult to be None, so a shown review result
        // keeps the keyboard closed.
        ReviewQuizScaffold(
            model = model,
            strings = strings,
            modifier = modifier,
            backgroundDrawableRes = backgroundDrawableRes,
            extraScrimAlpha = backgroundScrim,
            headerExtras = conjugationHeaderExtras(model, strings, showFurigana, alignTrigger = 0, palette = palette),
            scrollContentKey = 0,
            quizBoxContent = { contentModifier, _, _ ->
                quizBoxContent(
                    contentModifier = contentModifier,
                    palette = palette,
                    model = model,
                    correctColor = correctColor,
                    wrongColor = wrongColor,
                    state = state,
                    strings = strings,
                    showDetails = showDetails,
                    showSupport = showDetails,
                )
            },
            topReservedHeight = 0.dp,
            autoFocusOnResume = !model.showEnglishMeaning && model.reviewResult == ReviewQuizResult.None,
        )
        // Without this return, the normal QuizScaffold would also be composed under the review UI.
        return
    }

    // scrollContentKey changes whenever showDetails toggles.
    QuizScaffold(
        model = model,
        strings = strings,
        modifier = modifier,
        backgroundDrawableRes = backgroundDrawableRes,
        palette = palette,
        extraScrimAlpha = backgroundScrim,
        backgroundOffsetY = 0.dp,
        setFurigana = false,
        headerExtras = conjugationHeaderExtras(model, strings, showFurigana, alignTrigger = 0, palette = palette),
        overlayExtras = conjugationOverlayExtras(model, strings),
        focusManager = focusManager,
        scrollContentKey = "fb=$showDetails",
        quizBoxContent = { contentModifier, _, _ ->
            quizBoxContent(
                contentModifier = contentModifier,
                palette = palette,
                model = model,
                correctColor = correctColor,
                wrongColor = wrongColor,
                state = state,
                strings = strings,
                showDetails = showDetails,
                showSupport = showDetails,
            )
        },
        autoFocusOnResume = !model.showEnglishMeaning,
    )
}

/**
 * showSupport and showDetails are separate parameters, though both callers currently pass the same
 * value.
 */
@Composable
fun quizBoxContent(
    contentModifier: Modifier,
    palette: DictPalette?,
    model: QuizViewModel,
    correctColor: Color,
    wrongColor: Color,
    state: QuizFeedbackState,
    strings: Strings,
    showSupport: Boolean,
    showDetails: Boolean,
) {
    BoxWithConstraints(contentModifier) {
        Column(Modifier.fillMaxSize()) {
            val baseContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            // Its armed flag is read by the card border below. The skip itself runs through
            // onSkipAnswer.
            val skipConfirm = rememberSkipConfirm(onAction = { onSkipAnswer(model) })

            val cardContainer = when {
                !model.isChecked -> baseContainer
                // Skipped is tested before correct, so a skipped question always gets the skip
                // tint rather than a result tint. Every tint is a 12% blend over the base card
                // colour.
                model.quizSkipped -> lerp(baseContainer, SKIP_COLOR, 0.12f)
                model.isCorrect -> lerp(baseContainer, correctColor, 0.12f)
                else -> lerp(baseContainer, wrongColor, 0.12f)
            }
            val cardBorder = when {
                // An armed skip overrides the normal unchecked border. Unchecked with no palette
                // gives a null border.
                skipConfirm.armed && !model.isChecked -> BorderStroke(2.dp, SKIP_COLOR)
                !model.isChecked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
                model.quizSkipped -> BorderStroke(2.dp, SKIP_COLOR)
                model.isCorrect -> BorderStroke(2.dp, correctColor)
                else -> BorderStroke(2.dp, wrongColor)
            }
            val cardText = palette?.cardText ?: MaterialTheme.colorScheme.onSurface

            // Elevation is dropped to 0 when a palette is present, and the palette border is used
            // instead.
            Card(
                modifier = Modifier.fillMaxWidth().height(176.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = cardContainer, contentColor = cardText),
                elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
                border = cardBorder,
            ) {
                quizCardContent(
                    model = model,
                    strings = strings,
                    scope = this,
                )
            }

            Spacer(Modifier.height(5.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Autofocus also waits while quizHw is visible, so the text field does not take
                // focus from it.
                val autoFocusReady = !model.isChecked &&
                    model.autoFocusReady && !model.quizHw.visible
                val focusRequester = rememberAnswerAutoFocus(
                    isChecked = model.isChecked,
                    autoFocusReady = autoFocusReady,
                )
                QuizAnswerField(
                    value = model.userAnswer,
                    onValueChange = { onAnswerChanged(model, it) },
                    text = "漢字・かな・romaji",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester)
                        .blockTabSwipe(model),
                    enabled = !model.isChecked,
                    onDone = { onAnswerDone(model) },
                    checked = model.isChecked,
                    feedbackContent = if (showSupport) {
                        { quizSupportContent(state) }
                    } else {
                        null
                    },
                    model = model,
                )
                // A blank answer before checking turns the button into a skip button. The same
                // flag drives both the click action and the label.
                val isSkipMode = !model.isChecked && model.userAnswer.isBlank()
                Button(
                    onClick = { onConfirmAnswer(model, isSkipMode, skipConfirm) },
                    modifier = Modifier.width(116.dp).height(56.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LocalMenuStyle.current.accent,
                        contentColor = Color.White,
                        disabledContainerColor = LocalMenuStyle.current.accent.copy(alpha = 0.38f),
                        disabledContentColor = Color.White.copy(alpha = 0.7f),
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp),
                ) {
                    buttonContent(model, isSkipMode, skipConfirm)
                }
            }

            val quizMistake = model.quizMistake
            // Mistake text appears only for a checked, wrong, unskipped answer with non-blank
            // quizMistake.
            val showMistakeFeedback = model.isChecked && !model.isCorrect && !model.quizSkipped && !quizMistake.isNullOrBlank()
            QuizFeedbackHistory(
                visible = showMistakeFeedback,
                state = state,
                infoBorderColour = wrongColor,
                modifier = Modifier.weight(1f),
                mistakeContent = {
                    mistakeText(quizMistake = quizMistake)
                },
                content = {
                    feedbackContent(
                        showDetails = showDetails,
                        model = model,
                    )
                },
            )
        }
    }
}
