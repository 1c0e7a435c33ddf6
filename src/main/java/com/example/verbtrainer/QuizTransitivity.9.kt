package com.example.verbtrainer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Helper callbacks of the transitivity quiz screen: they capture layout positions,
// build the word, task and action texts, and apply model changes.

    /** Запоминает переданные [LayoutCoordinates] контейнера. */
    private fun captureTrCoordinates(
        parentCoordinates: Array<LayoutCoordinates?>,
        layoutCoordinates: LayoutCoordinates
    ) {
        // The one-slot array is a mutable holder, so each new layout pass replaces the container
        // that later center updates measure against.
        parentCoordinates[0] = layoutCoordinates
    }

    /** Вычисляет вертикальный центр элемента [child] в координатах сохранённого контейнера. */
    private fun updateTrCenter(
        parentCoordinates: Array<LayoutCoordinates?>,
        state: MutableState<Float>,
        child: LayoutCoordinates
    ) {
        val parent = parentCoordinates[0]
        // Skips the update until a container has been captured and while either node is detached,
        // so the state keeps its last value.
        if (parent != null && parent.isAttached && child.isAttached) {
            setTrCenterX(
                state,
                parent.localPositionOf(child, Offset.Zero).y + child.size.height / 2f
            )
        }
    }

    /** Отрисовывает `srcWord` вопроса одной строкой. */
    @Composable
    private fun RowScope.trWordText(question: QuizViewModel.TransitivityQuestion, fontSize: TextUnit) {
        Text(
            text = question.srcWord,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }

    /** Текст задания. */
    @Composable
    private fun trTaskText(model: QuizViewModel, variant: Boolean) {
        val text: String = model.trTask(variant)
        val modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp)
        val alpha = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
        Text(
            text = text,
            modifier = modifier,
            color = alpha,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }

    /** Изменение ответа: применяется, только пока ответ не проверен. */
    private fun onTrAnswerChange(
        model: QuizViewModel,
        answer: String
    ) {
        // Edits after the check are dropped, so the answer on screen stays the one that was
        // graded.
        if (!model.trChecked) {
            model.trAnswer = answer
        }
    }

    /** Запускает проверку, только если ещё не проверено. */
    private fun checkTrAnswerIfUnchecked(model: QuizViewModel) {
        if (!model.trChecked) model.checkTrAnswer()
    }

    /**
     * Обработчик тапа по кнопке действия.
     *
     * • Если уже проверили (trChecked) → следующий вопрос.
     * • В режиме подтверждения пропуска → тап передаётся в [SkipConfirm].
     * • Если задан прямой пропуск → следующий вопрос без проверки.
     * • Во всех остальных случаях → проверяем ввод.
     */
    private fun trActionTap(
        model: QuizViewModel,
        skipConfirmMode: Boolean,
        confirm: SkipConfirm,
        skipDirectly: Boolean
    ) {
        // The checked state is tested first, so after a check the tap always advances, even in
        // skip-confirm mode.
        if (model.trChecked) {
            model.loadNextTrQuestion()
        } else if (skipConfirmMode) {
            confirm.tap()
        } else if (skipDirectly) {
            model.loadNextTrQuestion()
        } else {
            model.checkTrAnswer()
        }
    }

    /** Текст кнопки: «›» после проверки, «Проверить» до неё (или метка пропуска при подтверждении). */
    @Composable
    private fun RowScope.trActionLabel(
        model: QuizViewModel,
        skipConfirmMode: Boolean,
        confirm: SkipConfirm
    ) {
        val label: String = if (model.trChecked) {
            "›"
        } else if (skipConfirmMode) {
            confirm.label(tr("Skip", "Пропустить"))
        } else {
            tr("Check", "Проверить")
        }
        // The lone chevron uses 30 sp, and the offset lifts it 2 dp; text labels use 14 sp with
        // the badge style.
        val sp = (if (model.trChecked) 30 else 14).sp
        val bold = FontWeight.Bold
        val style: TextStyle = if (model.trChecked) {
            LocalTextStyle.current
        } else {
            LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        }
        Text(
            text = label,
            modifier = if (model.trChecked) Modifier.offset(y = (-2).dp) else Modifier,
            fontSize = sp,
            fontWeight = bold,
            maxLines = 1,
            style = style
        )
    }

    private fun clearTrTestLog(
        model: QuizViewModel,
        index: Int?
    ) {
        model.clearTestLog(index)
    }

    private fun resetTrScores(
        resetAll: Boolean,
        model: QuizViewModel
    ) {
        // Either resets every score or only the transitivity score, never both calls.
        if (resetAll) model.resetAllScores() else model.resetTrScore()
    }
