/*
 * Draws the counter quiz from the view model's counter state, which is the only place its
 * question, answer and result live. On entry it loads a question only when none is held. Each
 * recomposition then derives three things from `counterChecked`, `counterSkipped` and
 * `counterCorrect`: the card's tint and border, the answer row's button action, and whether the
 * mistake note shows. The one button runs the cycle. An unchecked answer is checked, a blank one
 * is skipped after confirmation, and a checked one loads the next question. The `compact` flag
 * hides the level row and switches the score and history to the figures shared by all sections.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The counters section of the quiz tab (数): the counter's sense, or a counted phrase when numbers
 * are on; the answer is the counter (or the number with it) in kanji, kana or romaji. Written over
 * the view model's counter members (QuizViewModel: counterQuestion … skipCounterQuestion), in the
 * shape of the other sections: levels and the numbers chip, the card, the answer row, the mistake
 * note over the history. [compact] is the mixed test's view: no option row, the shared score.
 */
@Composable
fun CounterQuizContent(vm: QuizViewModel, compact: Boolean = false) {
    // Decided once per composition and passed to the prompt functions, so the prompt and its
    // sub-line follow the app language.
    val isRu = LocalStrings.current.lang == AppLanguage.RU
    val palette = dictPalette(LocalAppTheme.current)
    // Both result colours are computed once and reused for the card tint, the border, the revealed
    // answer and the mistake note's accent.
    val wrongColor = quizResultTextColor(false)
    val correctColor = quizResultTextColor(true)
    LaunchedEffect(Unit) {
        // Only an empty slot is filled, so a question on screen stays when the page comes back.
        if (vm.counterQuestion == null) vm.loadNextCounterQuestion()
    }
    val q = vm.counterQuestion
    val checked = vm.counterChecked
    // One feedback state is created here and shared by the answer field's chevron and
    // `QuizFeedbackHistory`, so both act on the same note.
    val feedbackState = rememberQuizFeedbackState(q, checked)
    // With a palette, its card scheme replaces the theme's colours for the whole section; without
    // one, the current scheme stays.
    MaterialTheme(colorScheme = palette?.cardScheme ?: MaterialTheme.colorScheme) {
        Column(
            Modifier.fillMaxSize()
                .padding(start = 16.dp, top = if (compact) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp)
        ) {
            // The mixed test's view has no level chips or numbers chip, so its level and numbers
            // settings cannot be changed from here.
            if (!compact) {
                Row(
                    Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each tap passes the tapped level name to `toggleCounterLevel`; the group
                    // takes the remaining width and leaves the numbers chip at its own size.
                    StyleELevelGroup(
                        listOf("N5", "N4", "N3", "N2", "N1"), vm.counterLevels, Modifier.weight(1f),
                    ) { vm.toggleCounterLevel(it) }
                    FilterChip(
                        selected = vm.counterNumbersOn,
                        onClick = { vm.toggleCounterNumbers() },
                        label = { Text("1·2·3", fontSize = 12.sp) },
                        modifier = Modifier.height(30.dp),
                        shape = RoundedCornerShape(8.dp),
                    )
                }
            }
            Spacer(Modifier.height(5.dp))

            // The first Skip tap only arms this confirm; the armed state also recolours the card
            // border below.
            val skipConfirm = rememberSkipConfirm(onSkip = { vm.skipCounterQuestion() })
            val baseContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            // Each result tint is a 12% blend of the base colour toward the result colour. Skipped
            // is tested before correct, so the skip tint wins whenever both flags are set.
            val container = when {
                !checked -> baseContainer
                vm.counterSkipped -> lerp(baseContainer, SKIP_COLOR, 0.12f)
                vm.counterCorrect -> lerp(baseContainer, correctColor, 0.12f)
                else -> lerp(baseContainer, wrongColor, 0.12f)
            }
            // The armed-skip border can show only before checking. An unchecked card without a
            // palette gets a null border, because `palette?.let` yields null.
            val border = when {
                skipConfirm.armed && !checked -> BorderStroke(2.dp, SKIP_COLOR)
                !checked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
                vm.counterSkipped -> BorderStroke(2.dp, SKIP_COLOR)
                vm.counterCorrect -> BorderStroke(2.dp, correctColor)
                else -> BorderStroke(2.dp, wrongColor)
            }
            // The card has a fixed height of 176 dp, so it keeps its size whether it shows a
            // prompt alone or a prompt with the revealed answer.
            Card(
                modifier = Modifier.fillMaxWidth().height(176.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = container,
                    contentColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
                border = border,
            ) {
                Box(Modifier.fillMaxSize()) {
                    QuizCardSakura(checked)
                    // The mark dots need both a loaded question and SRS turned on; with no
                    // question there are no marks to show.
                    if (q != null && vm.srsEnabled) {
                        MarkDots(
                            vm.counterMarks, 3,
                            Modifier.align(Alignment.TopEnd)
                                .padding(top = CTR_MARKS_TOP, end = CTR_MARKS_END)
                                .quizCornerHalo(),
                        )
                    }
                    Column(
                        Modifier.fillMaxSize().disputeFlagFade(checked)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A null question is either still loading, shown as "…", or means no
                        // counter exists for the chosen levels.
                        if (q == null) {
                            EmptyState(
                                if (vm.counterLoading) "…"
                                else tr("No counters for these levels.", "Счётных для этих уровней нет.")
                            )
                        } else {
                            Text(
                                vm.counterPrompt(isRu), fontSize = 20.sp, lineHeight = 24.sp,
                                textAlign = TextAlign.Center, fontWeight = FontWeight.Medium,
                            )
                            // The sub-prompt line is added only when `counterSubPrompt` returns
                            // non-blank text, so prompts without one stay vertically centred.
                            val sub = vm.counterSubPrompt(isRu)
                            if (sub.isNotBlank()) {
                                Text(
                                    sub, fontSize = 13.sp, textAlign = TextAlign.Center,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            if (checked) {
                                Spacer(Modifier.height(8.dp))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The revealed answer takes the correct colour only for a real
                                    // correct answer; a skipped question shows its answer in the
                                    // wrong colour.
                                    Text(
                                        vm.counterExpectedAnswer(), fontSize = 22.sp,
                                        color = quizResultTextColor(vm.counterCorrect && !vm.counterSkipped),
                                        style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    SpeakButton(vm.counterSpeech(), LocalMenuStyle.current.accent)
                                }
                                // The card link appears only when `counterHasCard()` is true, so
                                // tapping it never opens a missing card.
                                if (vm.counterHasCard()) {
                                    Text(
                                        tr("Card →", "Карточка →"),
                                        modifier = Modifier.padding(top = 4.dp).clickable { vm.openCounterCard() },
                                        color = LocalMenuStyle.current.accent, fontSize = 13.sp,
                                    )
                                }
                            } else {
                                // Before checking, this spacer stands where the answer row would
                                // be, which shifts the prompt by `QUIZ_PROMPT_LIFT`.
                                Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
                            }
                        }
                    }
                    // The dispute flag is offered only after checking, since before that there is
                    // no verdict to dispute.
                    if (checked) QuizDisputeFlag(vm, 3, Modifier.align(Alignment.BottomEnd))
                }
            }

            Spacer(Modifier.height(5.dp))
            val mistake = vm.counterMistake
            // The note shows only for a checked, wrong, unskipped answer with a non-blank mistake
            // text. A correct or skipped answer, or a wrong one without a text, leaves the history
            // in view.
            val showMistake = checked && !vm.counterCorrect && !vm.counterSkipped && !mistake.isNullOrBlank()
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Focus is requested only when a question is waiting for an answer, the view model
                // reports `autoFocusReady`, and `quizHw` is not visible.
                val focusRequester = rememberAnswerAutoFocus(
                    checked, !checked && q != null && vm.autoFocusReady && !vm.quizHw.visible,
                )
                // Both `onValueChange` and `onDone` re-check `vm.counterChecked`, so edits and a
                // repeated keyboard Done are ignored once the answer has been checked.
                QuizAnswerField(
                    value = vm.counterAnswer,
                    onValueChange = { if (!vm.counterChecked) vm.counterAnswer = it },
                    placeholder = "漢字・かな・romaji",
                    modifier = Modifier.weight(1f).focusRequester(focusRequester).blockTabSwipe(vm),
                    enabled = !checked,
                    onDone = { if (!vm.counterChecked) vm.checkCounterAnswer() },
                    vm = vm,
                    answerChecked = checked,
                    checkedAction = if (showMistake) {
                        { QuizFeedbackChevron(feedbackState) }
                    } else null,
                )
                // A blank answer turns the button into Skip, confirmed by a second tap.
                val skipMode = !checked && vm.counterAnswer.isBlank()
                // Checked is tested first, so after a verdict every tap loads the next question
                // whatever the field holds. For example, a blank unchecked field goes to
                // `skipConfirm.tap()`, while typed text goes to `checkCounterAnswer()`.
                Button(
                    onClick = {
                        when {
                            vm.counterChecked -> vm.loadNextCounterQuestion()
                            skipMode -> skipConfirm.tap()
                            else -> vm.checkCounterAnswer()
                        }
                    },
                    modifier = Modifier.width(116.dp).height(56.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LocalMenuStyle.current.accent,
                        contentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp),
                ) {
                    // The label follows the same three cases as `onClick`, so the button always
                    // names the action its tap will take.
                    Text(
                        when {
                            checked -> "›"
                            skipMode -> skipConfirm.label(tr("Skip", "Пропустить"))
                            else -> tr("Check", "Проверить")
                        },
                        fontSize = if (checked) 30.sp else 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        style = if (checked) LocalTextStyle.current else LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
                    )
                }
            }

            // The history takes the remaining height through `weight(1f)`. In compact mode, null
            // instead of 3 is passed to the log clear and the list, together with the combined
            // score and answered count.
            QuizFeedbackHistory(
                visible = showMistake,
                state = feedbackState,
                accent = wrongColor,
                modifier = Modifier.weight(1f),
                feedback = { QuizMistakeNote(mistake) },
                history = {
                    Spacer(Modifier.height(4.dp))
                    // The mixed test's view shows the score and history of all sections.
                    TestHistoryHeader(
                        score = if (compact) vm.allScore else vm.counterScore,
                        total = if (compact) vm.allAnswered else vm.counterTotal,
                        onClearHistory = { vm.clearTestLog(if (compact) null else 3) },
                        onResetScore = { if (compact) vm.resetAllScores() else vm.resetCounterScore() },
                    )
                    Spacer(Modifier.height(1.dp))
                    TestHistoryList(vm, if (compact) null else 3, null, Modifier.fillMaxWidth().weight(1f))
                },
            )
        }
    }
}
