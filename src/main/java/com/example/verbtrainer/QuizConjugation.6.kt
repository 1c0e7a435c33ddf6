package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun isFlagSet(flag: MutableState<Boolean>): Boolean = flag.value
private fun setFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}


/**
 * On text layout: if the text overflows, shrink the font by 1 while it is above 11; once at
 * that floor, if [flag] is set, clear it and reset the font size to 13.
 */
internal fun onTextLayout(
    fontSize: MutableState<Float>,
    flag: MutableState<Boolean>,
    layoutResult: TextLayoutResult
) {
    // Each call shrinks by 1 at most, so fitting the text takes one layout result per step.
    if (layoutResult.hasVisualOverflow) {
        // The check is strictly above 11, so whole sizes stop at 11, but a fractional size such as
        // 11.5 steps once more to 10.5.
        if (currentFontSize(fontSize) > 11f) {
            setFontSize(fontSize, currentFontSize(fontSize) - 1f)
        } else if (isFlagSet(flag)) {
            setFlag(flag, false)       // one-shot; no loop
            // After this reset, any overflow shrinks the font from 13 back down to the floor,
            // where it stays because the flag is now cleared.
            setFontSize(fontSize, 13f)
        }
    }
}

/** Updates the answer only while it hasn't been checked yet. */
internal fun onAnswerChanged(model: QuizViewModel, answer: String) {
    // Once the answer is checked, edits are ignored, so the answer keeps the text that was judged.
    if (!model.isChecked) {
        model.setUserAnswer(answer)
    }
}

/** Checks the answer on submit, unless it is already checked. */
internal fun onAnswerSubmit(model: QuizViewModel) {
    // This guard keeps a repeated submit from checking the same answer twice.
    if (!model.isChecked) {
        model.checkAnswer()
    }
}

/**
 * Action button click: moves to the next question once checked; otherwise taps the skip
 * confirmation in skip mode, or checks the answer.
 */
internal fun onActionButtonClick(
    model: QuizViewModel,
    skipMode: Boolean,
    confirm: SkipConfirm
) {
    // The checked state is tested first, so once the answer is checked skip mode has no effect and
    // the button always advances.
    if (model.isChecked) {
        model.loadNextQuestion()
    } else if (skipMode) {
        confirm.tap()
    } else {
        model.checkAnswer()
    }
}

/**
 * The action button's content: "›" once the answer is checked, the skip confirmation label
 * in skip mode, otherwise "Check". Non-arrow labels use the badge text style and are shifted
 * by [QUIZ_BTN_TEXT_DY].
 */
@Composable
private fun RowScope.ActionButtonContent(
    model: QuizViewModel,
    skipMode: Boolean,
    confirm: SkipConfirm
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val label = when {
            model.isChecked -> "›"
            skipMode -> confirm.label(tr("Skip", "Пропустить"))
            else -> tr("Check", "Проверить")
        }
        Text(
            label,
            modifier = if (model.isChecked) Modifier.offset(y = (-2).dp)
                       else Modifier.offset(y = QUIZ_BTN_TEXT_DY),
            fontSize = if (model.isChecked) 30.sp else 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = if (model.isChecked) LocalTextStyle.current else LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}

@Composable
internal fun feedbackChevron(state: QuizFeedbackState) {
    QuizFeedbackChevron(state)
}

/** Renders [note] with [QuizMistakeNote]. */
@Composable
internal fun mistakeNote(note: String) {
    QuizMistakeNote(note)
}
