/*
 * Renders the lexicon quiz screen from the state held in QuizViewModel: a fixed-height prompt
 * card, an answer row with a combined Skip/Next button, and a feedback area that fills the
 * remaining height. Every colour, label and visibility choice is derived on each recomposition
 * from model flags such as lexChecked, lexCorrect, lexNear, lexSkipped and lexAlso. The only state
 * kept here comes from the skip-confirm helper and the autofocus requester. User actions go back
 * through model calls: typing goes to onAnswerChange, submitting goes to checkLexAnswer, and the
 * button goes to skipCurrentLexQuestion or nextLexQuestion. lexDirection decides the language of
 * the prompt, the input label and the keyboard locale.
 */
package com.example.verbtrainer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton

/**
 * A null palette falls back to theme colours, 4dp elevation and no border before checking; a
 * palette gives its card colours, no elevation and a 1dp palette border. showTrail decides whether
 * the answer field gets a LexiconFeedback hint, and showReading gates the example sentence after a
 * check.
 */
@Composable
private fun LexiconQuizContent(
    model: QuizViewModel,
    palette: DictPalette?,
    correctColor: Color,
    wrongColor: Color,
    fb: QuizFeedbackState,
    ruUi: Boolean,
    showTrail: Boolean,
    showReading: Boolean,
) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // q is null while no question is present, and each use below handles that: the prompt
            // shows "...", there is no top text, the field is not focusable and canSkip is false.
            val q = model.lexQuestion
            val checked = model.lexChecked
            val normalContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            val skipColor = SKIP_COLOR
            // Near-miss, skipped and also-correct answers use the skip color
            // instead of the verdict color for the tint and the border.
            val isSkipped = model.lexNear || model.lexSkipped || model.lexAlso
            // Passing null for the skip-like states means the text colour is not chosen from a
            // correct/wrong verdict.
            val resultTextColor = quizResultTextColor(
                if (isSkipped) null else model.lexCorrect,
            )
            // The skip action is handed in as a callback, and the helper's armed flag is read by
            // both the border and the button label.
            val skipConfirm = rememberSkipConfirm { model.skipCurrentLexQuestion() }
            // Once checked, the card container tints slightly toward the verdict color.
            val containerColor = if (model.lexChecked) {
                when {
                    // lexCorrect is tested before isSkipped, so an answer flagged both correct and
                    // also-correct gets the correct tint. The factor 0.12f moves the colour 12% of
                    // the way toward the verdict colour.
                    model.lexCorrect -> lerp(normalContainer, correctColor, 0.12f)
                    isSkipped -> lerp(normalContainer, skipColor, 0.12f)
                    else -> lerp(normalContainer, wrongColor, 0.12f)
                }
            } else normalContainer
            // An armed skip confirmation overrides the palette border while unchecked, and with no
            // palette an unchecked card has no border at all. After a check the precedence matches
            // the container tint.
            val borderColor = when {
                skipConfirm.armed && !model.lexChecked -> BorderStroke(2.dp, SKIP_COLOR)
                !model.lexChecked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
                model.lexCorrect -> BorderStroke(2.dp, correctColor)
                isSkipped -> BorderStroke(2.dp, skipColor)
                else -> BorderStroke(2.dp, wrongColor)
            }
            // The card keeps a constant 176dp height whatever the prompt length, and
            // QuizCardTextColumn receives the padded box's max width and height to fit the text.
            Card(
                modifier = Modifier.fillMaxWidth().height(176.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = containerColor,
                    contentColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
                border = borderColor,
            ) {
                // When the direction is not RU_TO_JP the prompt is Japanese and tagged ja-JP;
                // otherwise its tag follows ruUi.
                val ruToJp = model.lexDirection == LexDirection.RU_TO_JP
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(quizCardPadding(maxWidth)),
                    contentAlignment = Alignment.Center,
                ) {
                    QuizCardTextColumn(
                        maxWidth = maxWidth,
                        maxHeight = maxHeight,
                        primaryText = when (q) {
                            null -> "..."
                            else -> q.prompt
                        },
                        secondaryText = null,
                        topText = when {
                            // The verb's English gloss appears only in the Japanese-prompt
                            // direction, with separators rewritten, so "eat / consume" becomes
                            // "eat; consume".
                            q == null || ruToJp -> null
                            else -> q.verb.english.replace(" / ", "; ")
                        },
                        feedbackText = "",
                        feedbackColor = skipColor,
                        textColor = resultTextColor,
                        pos = null,
                        cefr = null,
                        jlpt = null,
                        primaryLanguageTag = if (!ruToJp) "ja-JP" else if (ruUi) "ru-RU" else "en-US",
                        enableArchaicTapDefinitions = false,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The requester returned here is attached to the answer field. Focus is only
                // wanted when the card is unchecked, a question is loaded, nothing is loading,
                // autoFocusReady is set and quizHw is not visible.
                val firstIt = rememberAnswerAutoFocus(
                    model.lexChecked,
                    !model.lexChecked && q != null
                        && !model.lexLoading
                        && model.autoFocusReady
                        && !model.quizHw.visible,
                )
                // focusable repeats the first three of those conditions, so the field cannot be
                // typed into after a check or while loading. canPopBack follows lexTypoRetry.
                QuizAnswerField(
                    value = model.lexAnswer,
                    onValueChange = { model.onAnswerChange(it) },
                    label = if (model.lexDirection == LexDirection.RU_TO_JP)
                        "\u6f22\u5b57\u30fb\u304b\u306a\u30fbromaji"
                    else tr("Translation in English", "\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439"),
                    modifier = Modifier.weight(1f).height(56.dp)
                        .focusRequester(firstIt)
                        .blockTabSwipe(model),
                    focusable = !model.lexChecked && q != null && !model.lexLoading,
                    keyboardLocales =
                        if (model.lexDirection == LexDirection.RU_TO_JP) LocaleList("ja-JP")
                        else LocaleList(if (ruUi) "ru-RU" else "en-US"),
                    onSubmit = { model.checkLexAnswer() },
                    model = model,
                    checked = model.lexChecked,
                    hintContent = if (showTrail) {
                        { LexiconFeedback(fb) }
                    } else null,
                    canPopBack = model.lexTypoRetry,
                )
                // While nothing is typed the button works as Skip, with a
                // confirming second tap.
                val needsConfirm = !model.lexChecked && model.lexAnswer.isBlank()
                // canSkip also requires a loaded question, and onPrimaryClick gets both flags to
                // decide which SkipAction to return.
                val canSkip = needsConfirm && q != null
                Button(
                    onClick = {
                    when (skipConfirm.onPrimaryClick(needsConfirm, canSkip)) {
                        // ConfirmArmed makes no model call, so the visible change comes only
                        // through skipConfirm.armed.
                        SkipAction.ConfirmArmed -> {}
                        SkipAction.Skip -> model.skipCurrentLexQuestion()
                        SkipAction.Next -> model.nextLexQuestion()
                    }
                },
                    modifier = Modifier.width(116.dp).height(56.dp),
                    contentPadding = PaddingValues(horizontal = 4.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LocalMenuStyle.current.accent,
                        contentColor = Color.White,
                        disabledContainerColor = LocalMenuStyle.current.accent.copy(alpha = 0.38f),
                        disabledContentColor = Color.White.copy(alpha = 0.7f),
                    ),
                ) {
                    // The label reads Skip only when armed and unchecked. On an empty field before
                    // the first tap it still reads Next.
                    Text(
                        if (skipConfirm.armed && !model.lexChecked)
                            tr("Skip", "\u041f\u0440\u043e\u043f\u0443\u0441\u0442\u0438\u0442\u044c") else tr("Next", "\u0414\u0430\u043b\u0435\u0435"),
                        style = TriButtonTextStyle,
                        maxLines = 1,
                    )
                }
            }
            // The mistake diff is shown only for a plain wrong answer.
            val mistakeText =
                if (model.lexChecked && !model.lexCorrect && !model.lexNear && !model.lexSkipped && !model.lexAlso) model.lexMistake else null
            // Unlike mistakeText, lexSkipped is not tested here, so a skipped question with
            // lexLeechHelp set still shows leech help and opens the box.
            val leech = if (model.lexChecked && !model.lexCorrect && !model.lexNear && !model.lexAlso)
                model.lexLeechHelp else null
            // misses is passed on whatever the verdict, and the diff slot receives it together
            // with leech.
            val misses = model.lexLeechMisses
            // A typo retry always keeps the feedback box open.
            val showStreakBox = if (model.lexTypoRetry) {
                true
            } else {
                // Outside a typo retry, the box opens for a non-blank mistake or any leech help,
                // and it stays closed after a correct answer with no leech help.
                !mistakeText.isNullOrBlank() || leech != null
            }
            // A leech-only box keeps the accent tint; only a non-blank mistake switches it to
            // wrongColor.
            val streakTint = when {
                mistakeText.isNullOrBlank() -> LocalMenuStyle.current.accent
                else -> wrongColor
            }
            // weight(1f) lets the history take the column height left below the card and the
            // answer row. The diff slot renders the mistake and leech content, and the trailing
            // lambda holds the example sentence.
            QuizFeedbackHistory(
                show = showStreakBox,
                state = fb,
                tint = streakTint,
                modifier = Modifier.weight(1f),
                diff = {
                    LexiconMistakeFeedback(
                        model = model,
                        mistake = mistakeText,
                        leech = leech,
                        misses = misses,
                        state = fb,
                    )
                },
            ) {
                // checked was captured from lexChecked at the top of the column. With q null the
                // example fields are all passed as null.
                if (showReading && checked) {
                    ExampleSentenceColumn(
                        example = q?.example,
                        reading = q?.exampleReading,
                        translation = q?.exampleTranslation,
                        showReading = showReading,
                    )
                }
            }
        }
    }
}
