/*
 * Chooses between a review-mode scaffold and the normal quiz scaffold for conjugation questions,
 * filling both with the same quizBoxContent body and the same header extras. Shared values such as
 * colours, palette and the remembered feedback state are computed once before the branch, so both
 * layouts show identical answer styling. Only the normal branch receives overlay extras and the
 * focus manager.
 */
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

    // lerp moves 20% of the way from the first green to the second, so the red channel becomes
    // 0x2E + 0.2 × (0x58 − 0x2E) ≈ 54.
    val correctColor = lerp(Color(0xFF2E7D32), Color(0xFF58A44B), 0.20f)
    val wrongColor = lerp(Color(0xFFB71C1C), Color(0xFFC13A3A), 0.18f)

    // Review UI appears only while there are review items and they are not finished. With
    // reviewTotal 0, or once reviewCompleted turns true, the normal scaffold is used instead.
    val isReviewMode = model.reviewTotal > 0 && !model.reviewCompleted
    // The same flag drives both showDetails and showSupport, and it also forms the normal-mode
    // scroll key.
    val showDetails = model.showEnglishMeaning
    // remember is called before the branch, so one QuizFeedbackState instance survives
    // recomposition and is shared by either layout.
    val state = remember { QuizFeedbackState() }

    // 復習モード専用UI。
    if (isReviewMode) {
        // Here autoFocusOnResume also requires reviewResult to be None, so a question that already
        // has a result does not request focus again.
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
        // Returning here keeps both scaffolds from being composed in the same pass.
        return
    }

    // scrollContentKey changes between "fb=false" and "fb=true" when details are toggled, whereas
    // review mode passes a constant 0.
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

