/*
 * Builds the Compose pieces of a lexicon quiz screen: corner badges for audio and direction, the
 * headword and its reading, tappable answer forms with separators and a hidden-count tail, the
 * prompt line and the translation input. Every piece reads its state from a shared QuizViewModel
 * and sends taps back to it, mostly through openLexMini or openLexCard. The headword and reading
 * branches are chosen by QuizFeedbackState. While the question is still open, they report their
 * laid-out pixel widths through onWidth callbacks, and the reading takes a width back as
 * readingWidth for its auto-fit sizing. The input stops accepting edits and submissions once the
 * model marks the answer as checked.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Places a QuizCornerBadge at the top-start corner with 8dp padding, so the audio toggle and the
 * direction badge get the same position and spacing.
 */
@Composable
private fun BoxScope.QuizAudioDirectionBadge(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) = QuizCornerBadge(
    icon = icon,
    contentDescription = contentDescription,
    onClick = onClick,
    alignment = Alignment.TopStart,
    padding = 8.dp,
)

/**
 * The icon follows model.lexAudioEnabled as read during composition. A tap calls toggleLexAudio,
 * and the icon changes when that state changes.
 */
@Composable
private fun BoxScope.LexAudioToggle(model: QuizViewModel) = QuizAudioDirectionBadge(
    icon = if (model.lexAudioEnabled) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
    contentDescription = tr("audio", "аудио"),
    onClick = model::toggleLexAudio,
)

/** Flips the quiz direction. */
@Composable
private fun BoxScope.LexDirectionBadge(model: QuizViewModel) = QuizAudioDirectionBadge(
    icon = Icons.Default.SwapHoriz,
    contentDescription = tr("Change direction", "Изменить направление"),
    onClick = model::toggleLexDirection,
)

/** Headword of the current lexicon question; reports its laid-out width through [onWidth]. */
@Composable
private fun LexiconWord(
    question: LexQuestion,
    model: QuizViewModel,
    feedbackState: QuizFeedbackState,
    wordWidth: Int,
    onWidth: (Int) -> Unit,
) = Box(
    Modifier.fillMaxWidth().padding(top = 8.dp),
) {
    // Branch order matters: solved or learned is checked before Skipped. Only the last branch, the
    // still-open question, reports its width through onWidth, so the callback fires in no other
    // state.
    when {
        // The trailing text is added only for a non-empty reading. For example, the reading たべる
        // gives " • たべる", while an empty reading gives null and no trailing text.
        feedbackState.isSolvedOrLearned -> QuizAnswerLink(
            rawText = question.word, reading = question.reading,
            trailingText = question.reading.takeIf { it.isNotEmpty() }?.let { " • $it" },
            model = model, fontSize = AppType.heroJapanese,
            color = MaterialTheme.colorScheme.quizPositiveText,
            trailingColor = MaterialTheme.colorScheme.quizPositiveTextVariant,
        )
        // A skipped question shows the word in the negative style. A tap opens the full card
        // through openLexCard instead of the mini-card.
        feedbackState == QuizFeedbackState.Skipped -> QuizNegativeFuriganaText(
            question.word, question.reading, AppType.heroJapanese,
            align = TextAlign.Center, enableHapticTap = true, onOpenWordCard = { model.openLexCard() },
        )
        else -> JapaneseFuriganaText(
            text = question.word, reading = question.reading,
            fontSize = AppType.heroJapanese,
            align = TextAlign.Center,
            isSearchMatch = false, color = LocalContentColor.current,
            onClick = { model.openLexMini(question.word, question.reading) },
            onTextLayout = { onWidth(it.size.width) },
            wordWidth = wordWidth,
        )
    }
}

/** Reading of the current lexicon question; reports its laid-out width through [onWidth]. */
@Composable
private fun LexiconReading(
    question: LexQuestion,
    model: QuizViewModel,
    feedbackState: QuizFeedbackState,
    readingWidth: Int,
    onWidth: (Int) -> Unit,
) {
    // The fixed 18dp height keeps this row the same height in every feedback state, whatever text
    // it holds.
    Box(
        Modifier.fillMaxWidth().height(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Same branch order as the headword: solved or learned first, then Skipped, then the open
        // question.
        when {
            feedbackState.isSolvedOrLearned -> QuizAnswerLink(
                rawText = question.reading,
                model = model, fontSize = QuizInteraction.ReadingFontSp.sp,
                color = MaterialTheme.colorScheme.quizPositiveTextVariant,
            )
            // The reading is passed as both the text and its reading.
            feedbackState == QuizFeedbackState.Skipped -> QuizNegativeFuriganaText(
                question.reading, question.reading, QuizInteraction.ReadingFontSp.sp,
                align = TextAlign.Center, enableHapticTap = true, onOpenWordCard = { model.openLexCard() },
            )
            else -> {
                // Keyed on model and question, so the lambda is rebuilt only when the question or
                // the model changes.
                val onClick = remember(model, question) {
                    { model.openLexMini(question.word, question.reading) }
                }
                FuriganaMiniCardEntry(
                    onClick = onClick,
                    capsuleColor = Color.Transparent,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The text is limited to one line with an ellipsis. It reports its laid-out
                    // width through onWidth, while autoFitTextSize gets readingWidth from the
                    // caller, capped at ReadingFontSp.
                    Text(
                        text = question.reading,
                        fontSize = QuizInteraction.ReadingFontSp.sp,
                        color = LocalContentColor.current.copy(alpha = 0.55f),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        onTextLayout = { onWidth(it.size.width) },
                        modifier = Modifier.fillMaxWidth()
                            .autoFitTextSize(maxFontSize = QuizInteraction.ReadingFontSp.sp, wideEnoughPx = readingWidth)
                            .padding(horizontal = 16.dp, vertical = 2.dp),
                    )
                }
            }
        }
    }
}

/** Separator between the listed answer forms. */
@Composable
private fun LexiconFormSeparator(fontSize: TextUnit, lineHeight: TextUnit) = Text(
    "、",
    color = MaterialTheme.colorScheme.primary,
    fontSize = fontSize,
    fontWeight = FontWeight.Bold,
    lineHeight = lineHeight,
)

/** Tail shown when not all answer forms fit. */
@Composable
private fun LexiconHiddenForms(hiddenForms: Int, color: Color, fontSize: TextUnit, lineHeight: TextUnit) = Text(
    tr(" and $hiddenForms more", " и ещё $hiddenForms"),
    color = color,
    fontSize = fontSize,
    lineHeight = lineHeight,
)

/** One answer form (word and optional reading) that opens its mini-card when tapped. */
@Composable
private fun LexiconFormItem(
    forms: List<Pair<String, String>>,
    i: Int,
    linkColor: Color,
    model: QuizViewModel,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    readingFontSize: TextUnit,
) {
    // i must be a valid index into forms, or the destructuring throws.
    val (word, reading) = forms[i]
    // The reading goes after a bullet in readingFontSize at medium weight. For example, ("食べる",
    // "たべる") renders as "食べる • たべる", and an empty reading leaves only "食べる".
    val text = buildAnnotatedString {
        append(word)
        if (reading.isNotEmpty()) {
            withStyle(SpanStyle(fontSize = readingFontSize, fontWeight = FontWeight.Medium)) {
                append(" • $reading")
            }
        }
    }
    // Keyed on model, word and reading, so a recomposition with the same form reuses the same
    // click lambda.
    val onClick = remember(model, word, reading) {
        // A form without a reading uses the form itself as the reading.
        { model.openLexMini(word, reading.ifEmpty { word }) }
    }
    // Up to two lines are allowed before an ellipsis cuts off a long form with its reading.
    Text(
        text,
        modifier = Modifier.quizAnswerLink(linkColor, onClick),
        color = linkColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = lineHeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}

/**
 * The prompt names the language the answer must be typed in.
 */
@Composable
private fun LexiconPrompt(model: QuizViewModel, exampleVisible: Boolean) = Text(
    text = when {
        // Direction is checked first, so exampleVisible has no effect when translating from
        // Russian into Japanese.
        model.lexDirection == LexDirection.RU_TO_JP -> tr("Type the translation in Japanese", "Введите перевод на японском")
        // In the other direction, exampleVisible selects Russian. Without it the prompt asks for
        // English.
        exampleVisible -> tr("Type the translation in Russian", "Введите перевод на русском")
        else -> tr("Type the translation in English", "Введите перевод на английском")
    },
    modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
    fontSize = 13.sp,
    textAlign = TextAlign.Center,
)

/**
 * A centered single-line field, 60% of the column width, bound to model.lexAnswer. Its locale
 * comes from studyTarget.quizTranslationLocale.
 */
@Composable
private fun ColumnScope.LexiconTranslationInput(model: QuizViewModel) {
    // Once model.lexChecked is true, both edits and the Done action are ignored, so the checked
    // answer cannot change or be submitted again. The field shows an error only after a check that
    // found the answer wrong. The container color is the same in every state, and the borders are
    // transparent whether or not the field has focus.
    CjkReadingWrappingOutlinedTextField(
        value = model.lexAnswer,
        onValueChange = {
            if (!model.lexChecked) model.lexAnswer = it
        },
        onDone = {
            if (!model.lexChecked) model.checkLexAnswer()
        },
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .fillMaxWidth(0.6f),
        locale = model.studyTarget.quizTranslationLocale,
        singleLine = true,
        isError = model.lexChecked && !model.lexCorrect,
        shape = QuizInteraction.InputShape,
        textStyle = TextStyle(textAlign = TextAlign.Center, fontSize = 14.sp, fontWeight = FontWeight.Bold),
        colors = OutlinedTextFieldDefaults.colors(
            unfocusedBorderColor = Color.Transparent,
            focusedBorderColor = Color.Transparent,
            unfocusedContainerColor = QuizInteraction.DrawerColor,
            focusedContainerColor = QuizInteraction.DrawerColor,
            disabledContainerColor = QuizInteraction.DrawerColor,
            errorContainerColor = QuizInteraction.DrawerColor,
        ),
    )
}
