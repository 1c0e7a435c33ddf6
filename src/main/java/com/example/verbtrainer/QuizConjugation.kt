/*
 * Renders the conjugation quiz screen in Compose, where every piece of quiz state lives in
 * QuizViewModel and the composables only read its flags (isChecked, isCorrect, quizSkipped) and
 * call its methods. ConjugationQuizContent sets up per-screen state and a colour scheme taken from
 * the dictionary palette, then hands everything to conjugationQuizInner. That lays out the filter
 * row, the dialogs, quizBoxContent (card, answer row, feedback history) and the undo row for a
 * hidden word. QuizCardContent switches between three card layouts: a cloze sentence, an unchecked
 * prompt, or a checked answer. Text sizing runs through onTextLayout callbacks that write measured
 * widths or stepped font sizes into remembered MutableState, which causes further recompositions
 * until the layout settles.
 */
package com.example.verbtrainer
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Surface
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.foundation.clickable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.draw.clip

/**
 * Conjugation quiz content, themed with the dictionary card palette
 * when one is available.
 */
@Composable
fun ConjugationQuizContent(
    vm: QuizViewModel,
    compact: Boolean = false,
) {
    // UI strings for the current language, read from the composition local and passed down as `s`.
    val s = LocalStrings.current
    // Feedback state shared by the answer field's chevron and the feedback history; its inputs are
    // the conjugation log key and whether the answer is checked.
    val feedby = rememberQuizFeedbackState(vm.conjLogKey(), vm.isChecked)
    // True only for a checked, wrong, unskipped answer with a non-blank mistake note; the `==
    // true` turns a null note into false. It feeds both showSupport and showDetails, so a correct
    // or skipped answer never gets the chevron.
    val hasMistake = vm.isChecked && !vm.isCorrect && !vm.quizSkipped
    && vm.quizMistake?.isNotBlank() == true
    // Shared button bookkeeping: levels, picker toggles, hidden-undo state.
    val levels        = listOf("N5", "N4", "N3", "N2", "N1")
    // Open state of the level pickers; conjugationQuizInner receives only their current values, as
    // plain Booleans.
    var levelMenuMain    by remember { mutableStateOf(false) }
    var levelMenuFloat    by remember { mutableStateOf(false) }
    var levelMenuDrawer         by remember { mutableStateOf(false) }
    // Pair for the word just hidden from the quiz, or null when there is nothing to undo; it seeds
    // hiddenWordHint in conjugationQuizInner.
    var hiddenUndo  by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Auto-expire the undo hint after 4 s.
    LaunchedEffect(hiddenUndo) {
        // The effect restarts on every change of hiddenUndo, so a new pair restarts the 4 s wait;
        // if the value changes or the screen leaves first, the delay is cancelled and the clear
        // never runs.
        if (hiddenUndo != null) { delay(4_000); hiddenUndo = null }
    }
    // ── Shared dictionary theme ─────────────────
    val dict = dictPalette(LocalAppTheme.current)
    // Palette for the hand-styled filter row, e.g. the accent colour of the 形 forms button.
    val mockPal = mockPalette()
    // Only AppTheme.DARK counts as dark; every other theme gets the light tones below.
    val dictIsDark = LocalAppTheme.current == AppTheme.DARK
    // The correct and wrong colours use lighter tones on dark and deeper ones on light;
    // quizBoxContent uses them for the card tint, the border and the mistake accent.
    val dictGreen = if (dictIsDark) androidx.compose.ui.graphics.Color(0xFF66BB6A)
                    else androidx.compose.ui.graphics.Color(0xFF2E7D32)
    val dictRed   = if (dictIsDark) androidx.compose.ui.graphics.Color(0xFFE0796F)
                    else androidx.compose.ui.graphics.Color(0xFFC62828)
    // With no dictionary palette, the ambient scheme is reused, so the nested theme below changes
    // nothing.
    val cardScheme = dict?.cardScheme ?: androidx.compose.material3.MaterialTheme.colorScheme
    // Nested theme, so every MaterialTheme.colorScheme read inside the card (primary, secondary,
    // onSurfaceVariant) comes from the card scheme.
    androidx.compose.material3.MaterialTheme(colorScheme = cardScheme) {
    // ── Conjugation quiz — shared content composable ──────────────────────
    conjugationQuizInner(
      compact = compact,
      vm = vm,
      levels = levels,
      levelMenuDrawer = levelMenuDrawer,
      mockPal = mockPal,
      levelMenuMain = levelMenuMain,
      s = s,
      levelMenuFloat = levelMenuFloat,
      hiddenUndo = hiddenUndo,
      dict = dict,
      dictGreen = dictGreen,
      dictRed = dictRed,
      feedby = feedby,
      hasMistake = hasMistake,
    )
   }
 }

// Row composables for the quiz forms and the hide-from-quiz control, plus the
// click handlers that flip the quiz state.

@Composable
private fun QuizFormRow(pal: MockPal, strings: Strings, verb: String) {
    // The glyph and label sit on the left; the weighted spacer pushes the verb and the chevron to
    // the row's end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("形", color = pal.acc, fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        Text(strings.quizForms, color = pal.tp, fontSize = 13.sp)
        // weight(1f) takes the leftover width, and widthIn(min = 12.dp) keeps a gap even when the
        // label and verb fill the row.
        Spacer(Modifier.weight(1f).widthIn(min = 12.dp))
        Text(verb, color = pal.ts, fontSize = 11.sp, maxLines = 1)
        Text("›", color = pal.ts, fontSize = 15.sp, modifier = Modifier.padding(start = 6.dp))
    }
}

/**
 * Opens the forms view and closes the panel in one handler; both are plain state writes picked up
 * on the next recomposition.
 */
private fun openForms(formsVisible: MutableState<Boolean>, panelOpen: MutableState<Boolean>) {
    setFormsVisible(formsVisible, true)
    setPanelOpen(panelOpen, false)
}

private fun toggleReading(model: QuizViewModel) {
    // Flips the flag by passing the negation of its current value to the model.
    model.toggleShowReading(!model.showReading)
}

private fun toggleTranslation(model: QuizViewModel) {
    // Same flip for the translation flag.
    model.toggleShowTranslation(!model.showTranslation)
}

@Composable
private fun HideFromQuizRow(pal: MockPal, strings: Strings) {
    // Icon and label only; the caller supplies any click handling.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(AppIcons.visibilityOff, contentDescription = null, modifier = Modifier.size(16.dp), tint = pal.acc)
        Spacer(Modifier.width(8.dp))
        Text(strings.hideFromQuiz, color = pal.tp, fontSize = 13.sp)
    }
}

// Remembers the hidden word before advancing, so it can be shown afterwards.
private fun hideCurrentWord(
    model: QuizViewModel,
    quizPair: MutableState<Pair<String, String>>,
    panelOpen: MutableState<Boolean>
) {
    // Kind and kanji are read before the call, so the stored pair names the hidden word and not
    // the question the model moves on to. Any kind other than VERB is recorded as "adjective".
    val kind = if (model.currentQuizKind == QuizKind.VERB) "verb" else "adjective"
    val kanji = model.quizPromptKanji
    model.hideCurrentQuizWordAndAdvance()
    // Stores the pair for the undo hint, then closes the panel.
    setQuizPair(quizPair, kind to kanji)
    setPanelOpen(panelOpen, false)
}

private fun closeForms(formsVisible: MutableState<Boolean>) {
    setFormsVisible(formsVisible, false)
}

private fun changeFavStatus(model: QuizViewModel, it: String) {
    // Passes the status string picked in the favourites list dialog through unchanged.
    model.changeQuizFavStatus(it)
}

private fun closeHideDialog(hideDialogVisible: MutableState<Boolean>) {
    setHideDialogVisible(hideDialogVisible, false)
}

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
            // With no palette, the card falls back to primaryContainer, gets 4 dp elevation and
            // has no unchecked border.
            val baseContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            // Wraps skipQuizQuestion behind a confirmation step: its armed flag colours the border
            // and its tap() is what the action button calls in skip mode.
            val skipConfirm = rememberSkipConfirm(onSkip = { model.skipQuizQuestion() })

            // Checked cards are tinted 12% toward the result colour, so lerp(base, green, 0.12f)
            // keeps 88% of the base. Skipped is tested before isCorrect, so a skipped card always
            // shows the skip tint.
            val cardContainer = when {
                !model.isChecked -> baseContainer
                model.quizSkipped -> lerp(baseContainer, SKIP_COLOR, 0.12f)
                model.isCorrect -> lerp(baseContainer, correctColor, 0.12f)
                else -> lerp(baseContainer, wrongColor, 0.12f)
            }
            // Branch order matters: an armed skip wins only before checking. An unchecked card
            // gets a 1 dp palette border, or none without a palette, and a checked card gets a 2
            // dp border in the skip, correct or wrong colour.
            val cardBorder = when {
                skipConfirm.armed && !model.isChecked -> BorderStroke(2.dp, SKIP_COLOR)
                !model.isChecked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
                model.quizSkipped -> BorderStroke(2.dp, SKIP_COLOR)
                model.isCorrect -> BorderStroke(2.dp, correctColor)
                else -> BorderStroke(2.dp, wrongColor)
            }
            val cardText = palette?.cardText ?: MaterialTheme.colorScheme.onSurface

            // Fixed 176 dp height for every card state, which is why QuizCardContent shrinks fonts
            // instead of wrapping text.
            Card(
                modifier = Modifier.fillMaxWidth().height(176.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = cardContainer, contentColor = cardText),
                elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
                border = cardBorder,
            ) {
                QuizCardContent(
                    model = model,
                    strings = strings,
                )
            }

            Spacer(Modifier.height(5.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Autofocus is allowed only while unchecked, when the model reports it ready and
                // quizHw is not visible.
                val autoFocusReady = !model.isChecked &&
                    model.autoFocusReady && !model.quizHw.visible
                // Keyed on isChecked and enabled only when autoFocusReady holds.
                val focusRequester = rememberAnswerAutoFocus(
                    key = model.isChecked,
                    enabled = autoFocusReady,
                )
                // Edits go through onAnswerChanged and the IME Done action through onAnswerSubmit;
                // both ignore input once the answer is checked, and the field is disabled then as
                // well.
                QuizAnswerField(
                    value = model.userAnswer,
                    onValueChange = { onAnswerChanged(model, it) },
                    placeholder = "漢字・かな・romaji",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester)
                        .blockTabSwipe(model),
                    enabled = !model.isChecked,
                    onDone = { onAnswerSubmit(model) },
                    answerChecked = model.isChecked,
                    checkedAction = if (showSupport) {
                        { feedbackChevron(state) }
                    } else {
                        // Without a mistake to show, no checked action is drawn in the field.
                        null
                    },
                    vm = model,
                )
                // Skip mode is an unchecked question with a blank answer; whitespace counts as
                // blank, so "  " still skips rather than checks.
                val isSkipMode = !model.isChecked && model.userAnswer.isBlank()
                // The click handler and ActionButtonContent get the same isSkipMode and
                // skipConfirm, so the label always matches what a tap does.
                Button(
                    onClick = { onActionButtonClick(model, isSkipMode, skipConfirm) },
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
                    ActionButtonContent(model, isSkipMode, skipConfirm)
                }
            }

            // Read once into a local for the feedback lambda; orEmpty() covers the null case.
            val quizMistake = model.quizMistake
            // The same condition as hasMistake, computed again from the model here.
            val showMistakeFeedback = model.isChecked && !model.isCorrect && !model.quizSkipped && !quizMistake.isNullOrBlank()
            // weight(1f) gives the history all the height left under the card and answer row; the
            // quiz always passes testMode = false.
            QuizFeedbackHistory(
                visible = showMistakeFeedback,
                state = state,
                accent = wrongColor,
                modifier = Modifier.weight(1f),
                feedback = {
                    mistakeNote(quizMistake.orEmpty())
                },
                history = {
                    ConjugationFeedbackHistory(
                        vm = model,
                        testMode = false,
                    )
                },
            )
        }
    }
}

// Body of the conjugation quiz card: the prompt, the answer, the cloze sentence and
// the speak controls.
@Composable
fun QuizCardContent(model: QuizViewModel, strings: Strings) {
    // Content sits at the TOP of the card; the rating badge is pinned top-end over
    // the content.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Composed first, so it is drawn under the rule, the badge and the body.
        QuizCardSakura(model.isChecked)
        // Checked mode only: the conjugation rule of the card.
        if (model.isChecked && model.quizFormRule.isNotEmpty()) {
            // Shown only on a checked card with a non-empty rule, centred at the top with
            // QUIZ_RULE_TOP of padding.
            Text(
                text = model.quizFormRule,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = QUIZ_RULE_TOP),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
        }
        // One badge, pinned top-end: the rating of the prompt card.
        val ratingKind = if (model.currentQuizKind == QuizKind.VERB) "verb" else "adjective"
        // Looked up with the same "verb"/"adjective" kind string as hideCurrentWord, keyed by the
        // prompt kanji.
        val rating = model.ratingOf(ratingKind, model.quizPromptKanji)
        // Pinned to the top-end corner above the body, with quizCornerHalo around the badge.
        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).quizCornerHalo(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            RatingBadge(rating)
        }
        // The whole body fades as a unit when the card is checked — the flag
        // below stays solid and catchable.
        Column(
            modifier = Modifier.fillMaxSize().disputeFlagFade(model.isChecked)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The text block is shifted down by QUIZ_QUESTION_DROP.
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth().offset(y = QUIZ_QUESTION_DROP),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
            // The cloze layout needs both CLOZE mode and a sentence; a CLOZE question with a null
            // sentence falls through to the prompt or answer layouts below.
            if (model.quizMode == QuizMode.CLOZE && model.clozeSentence != null) {
                // EVERY cloze state takes the SAME three-line shape as a conjugation
                // card: the sentence, then the BASE word · reading, then the sentence
                // context.
                val parts = model.clozeSentence!!.split("＿＿＿", limit = 2)
                // Spaces are removed from the answer, so "食べ ます" shows as "食べます"; before checking,
                // the gap marker itself is shown.
                val shownForm = if (model.isChecked) model.currentCorrectAnswer.replace(" ", "") else "＿＿＿"
                // The text the inline speaker reads: once checked, the filled sentence without
                // spaces with each occurrence of the answer swapped for formSpeech(...); before
                // checking, the sentence with the gap dropped.
                val filledSentence = if (model.isChecked) model.clozeFilledSentence.replace(" ", "")
                    .replace(
                        model.currentCorrectAnswer.replace(" ", ""),
                        formSpeech(model.currentCorrectAnswer, model.quizPromptKanji, model.quizPromptReading)
                    )
                else model.clozeSentence!!.replace("＿＿＿", "")
                // A quiz has a fixed inner width: a sentence doesn't get to grow
                // it — past this length the size steps down so it fits, instead
                // of wrapping and cutting the answer line off the bottom.
                val shownChars = shownForm.length +
                    (parts.getOrNull(0)?.length ?: 0) + (parts.getOrNull(1)?.length ?: 0)
                val (gapFont, gapLineH) = when {
                    shownChars > 34 -> 15.sp to 20.sp
                    shownChars > 24 -> 17.sp to 23.sp
                    else -> 20.sp to 26.sp
                }
                val tint = MaterialTheme.colorScheme.primary
                // The line is the first part, the bold primary-tinted form, the second part, and
                // then the speaker placeholder if there is one.
                val line = androidx.compose.ui.text.buildAnnotatedString {
                    append(parts.getOrNull(0) ?: "")
                    withStyle(androidx.compose.ui.text.SpanStyle(
                        color = tint, fontWeight = FontWeight.Bold
                    )) { append(shownForm) }
                    append(parts.getOrNull(1) ?: "")
                    // The speaker rides INSIDE the text flow: on a wrapped sentence
                    // it follows the form's line instead of hanging off the row's end.
                    if (JapaneseTts.available) {
                        append(" ")
                        // The id "spk" must match the key in the inline content map below; "🔊" is
                        // the placeholder's alternate text.
                        appendInlineContent("spk", "🔊")
                    }
                }
                // The placeholder is a gapFont by gapFont square, so the speaker scales with the
                // size chosen for the sentence; it is centred on the line vertically.
                val inside = mapOf(
                    "spk" to InlineTextContent(
                        androidx.compose.ui.text.Placeholder(
                            gapFont,
                            gapFont,
                            androidx.compose.ui.text.PlaceholderVerticalAlign.Center
                        )
                    ) { id -> SpeakerInlineContent(filledSentence, tint, id) }
                )
                Text(
                    line,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = gapFont, fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center, lineHeight = gapLineH,
                    inlineContent = inside
                )
                Spacer(Modifier.height(6.dp))
                // The BASE word · reading under the form; once checked, a tap on
                // the word opens its card.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The base word · reading line under the sentence.
                    val basePart = "${model.quizPromptKanji} · ${model.quizPromptReading}"
                    val baseColor = MaterialTheme.colorScheme.secondary
                    // Only a checked card gets the underline and the tap that opens the word's
                    // card; before checking the text is inert.
                    val baseModifier =
                        if (model.isChecked)
                            Modifier.quizAnswerLink(baseColor) { model.openCurrentCard() }
                        else Modifier
                    Text(basePart, modifier = baseModifier,
                        color = baseColor, fontSize = 14.sp, lineHeight = 17.sp)
                    if (JapaneseTts.available) {
                        Spacer(Modifier.width(6.dp))
                        // This button speaks only the base reading, while the inline speaker reads
                        // the whole sentence.
                        SpeakButton(
                            text = model.quizPromptReading, tint = MaterialTheme.colorScheme.primary, size = 18.dp
                        )
                    }
                }
                // RU uses the Russian context and every other language the English one; null
                // becomes "", and nothing is shown then.
                val context = (if (strings.lang == AppLanguage.RU) model.clozeContextRu else model.clozeContextEn) ?: ""
                // One line with an ellipsis, so a long context cannot change the card's height.
                if (context.isNotBlank()) Text(
                    context,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp, lineHeight = 16.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            } else if (!model.isChecked) {
                // The same block layout as the answer below; a long prompt shrinks
                // to fit instead of wrapping.
                val promptFont = quizWordFontSize(model.quizPromptKanji)
                // Measured prompt width in px, written by onTextLayout. It starts at 0, so the
                // first frame places the speaker as if the text had no width, and the
                // recomposition after layout moves it beside the word.
                val widthPx = remember { mutableStateOf(0) }
                // The text and speaker are both centred, and the speaker is then shifted sideways
                // by speakBesideOffset of the measured width.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        model.quizPromptKanji,
                        fontSize = promptFont, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = promptFont,
                        onTextLayout = { widthPx.onTextSizeMeasured(it) }
                    )
                    // Speaks the reading of the prompt, lowered 3 dp to line up with the glyphs.
                    SpeakButton(
                        text = model.quizPromptReading, tint = MaterialTheme.colorScheme.primary, size = 26.dp,
                        modifier = Modifier.align(Alignment.Center)
                            .offset(x = speakBesideOffset(widthPx.textSize, 26.dp), y = 3.dp)
                    )
                }
                // Shown only while showReading is on; toggleReading flips it.
                if (model.showReading) Text(
                    model.quizPromptReading,
                    color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp, lineHeight = 18.sp
                )
                // One line + tap-to-read: the card keeps its shape whatever the
                // hidden text turns out to be.
                if (model.showTranslation) {
                    // RU picks the Russian meaning and every other language the English one.
                    val promptMeaning = if (strings.lang == AppLanguage.RU)
                        model.quizPromptTranslationRu else model.quizPromptTranslationEn
                    val toaster = LocalToaster.current
                    // Remembered per toaster and meaning, and pointerInput is keyed on both, so a
                    // new meaning restarts the tap detector with the new text.
                    val translationTap = remember(toaster, promptMeaning) {
                        translationTapHandler(toaster, promptMeaning)
                    }
                    // Cut to one line with an ellipsis; a tap shows the full text through the
                    // toaster.
                    Text(promptMeaning,
                        modifier = Modifier.fillMaxWidth()
                            .pointerInput(promptMeaning, translationTap),
                        fontSize = 14.sp,
                        lineHeight = 17.sp,
                        textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                }
            } else {
                // null for a skipped answer, so quizResultTextColor gets a third case besides
                // right (true) and wrong (false).
                val correctPick = if (!model.quizSkipped) model.isCorrect else null
                val answerColor = quizResultTextColor(correctPick)
                // The answer shrinks to fit instead of wrapping, and line height
                // follows the actual font.
                val answerFont = quizWordFontSize(model.currentCorrectAnswer, 38.sp)
                // Same measure-then-place scheme as the prompt, read back through lineWidth.
                val answerWidth = remember { mutableStateOf(0) }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Line height follows the shrunk font, e.g. 38 sp gives 41.8 sp.
                    Text(// Tapping the answer opens its card.
                        model.currentCorrectAnswer,
                        modifier = Modifier.quizAnswerLink(answerColor) { model.openCurrentCard() },
                        color = answerColor, fontSize = answerFont,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = answerFont * 1.1f,
                        onTextLayout = { answerWidth.onLineWidthMeasured(it) }
                    )
                    // Speaks formSpeech of the answer, the prompt kanji and its reading, the same
                    // string the cloze layout puts in its filled sentence.
                    SpeakButton(
                        text = formSpeech(
                            model.currentCorrectAnswer,
                            model.quizPromptKanji,
                            model.quizPromptReading
                        ),
                        tint = MaterialTheme.colorScheme.primary, size = 24.dp,
                        modifier = Modifier.align(Alignment.Center)
                            .offset(x = speakBesideOffset(answerWidth.lineWidth, 24.dp), y = 3.dp)
                    )
                }
                // EVERY confirmed form shows the BASE word · reading, so a learner
                // maps every form back to its base word.
                Text("${model.quizPromptKanji} · ${model.quizPromptReading}",
                    color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp, lineHeight = 17.sp)
                // Same one-line translation as on the prompt, one size smaller (13 sp against 14
                // sp).
                if (model.showTranslation) {
                    val promptMeaning = if (strings.lang == AppLanguage.RU)
                        model.quizPromptTranslationRu else model.quizPromptTranslationEn
                    val toaster = LocalToaster.current
                    val translationTap = remember(toaster, promptMeaning) {
                        translationTapHandler(toaster, promptMeaning)
                    }
                    Text(promptMeaning,
                        modifier = Modifier.fillMaxWidth()
                            .pointerInput(promptMeaning, translationTap),
                        fontSize = 13.sp,
                        lineHeight = 16.sp,
                        textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                }
            }
            }
            // The form label strip under the text block is shown in every layout, on a primary
            // tint at 16% alpha.
            Spacer(Modifier.height(6.dp))
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)) {
                quizFormText(model, strings)
            }
            // Bottom spacer of QUIZ_PROMPT_LIFT, which raises the body away from the card's lower
            // edge.
            Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
        }
        // Composed outside the faded Column, so disputeFlagFade's alpha does not apply to the
        // flag; it is pinned bottom-end and only on a checked card.
        if (model.isChecked) {
            QuizDisputeFlag(model, 0, Modifier.align(Alignment.BottomEnd))
        }
    }
}

/**
 * Одна кнопка ▶/■ рядом с японским словом: play, пока озвучка не идёт, stop на время
 * воспроизведения (то же имя озвучки). Тап переключает озвучку.
 */
@Composable
fun speakButton(speakName: String, iconTint: Color) {
    // The same name decides the icon, the description and what toggleSpeak acts on, so the icon
    // shows stop only while this very text is playing.
    val isThis = JapaneseTts.isSpeaking(speakName)
    // The whole box is the tap target and fills whatever size the caller gives, e.g. the inline
    // placeholder square.
    val m = Modifier.fillMaxSize().clickable { JapaneseTts.toggleSpeak(speakName) }
    val img = if (isThis) AppIcons.stop else AppIcons.play
    // Each tr pair is English first, Russian second.
    val desc = if (isThis) tr("Stop", "Остановить") else tr("Play", "Воспроизвести")
    Box(modifier = m, contentAlignment = Alignment.Center) {
        // The stop icon is drawn at 85% of the box, the play icon at full size.
        Icon(
            imageVector = img,
            contentDescription = desc,
            modifier = Modifier.fillMaxSize(if (isThis) 0.85f else 1f),
            tint = iconTint
        )
    }
}

private fun openCardOnTap(viewModel: QuizViewModel) { viewModel.openCurrentCard() }

private fun openCardOnClick(viewModel: QuizViewModel) { viewModel.openCurrentCard() }

/** Ширина измеренного текста в пикселях. */
private var MutableState<Int>.textSize: Int
    get() = this.value
    /**
     * Writes go to the state's value, so any composable reading textSize recomposes after a layout
     * pass.
     */
    private set(value) { this.value = value }

private fun MutableState<Int>.onTextSizeMeasured(r: TextLayoutResult) {
    // Stores the laid-out text box width in px, r.size.width.
    textSize = r.size.width
}

private var MutableState<Int>.lineWidth: Int
    get() = this.value
    /**
     * Same backing as textSize; only the name differs.
     */
    private set(value) { this.value = value }

private fun MutableState<Int>.onLineWidthMeasured(r: TextLayoutResult) {
    // Stores the laid-out width in px for the answer's speaker offset.
    lineWidth = r.size.width
}

/**
 * Строка формы квиза: метка формы (жирным) и, если есть и не скрыта, подсказка «…» обычным
 * начертанием, одной строкой с подбором размера шрифта.
 */
@Composable
private fun quizFormText(viewModel: QuizViewModel, ui: Strings) {
    // Label and hint for the current language; together they key all three sizing states below.
    val prompt = viewModel.quizFormLabel(ui.lang)
    val hint = viewModel.quizFormHint(ui.lang)
    // Keyed on (prompt, hint), so a new label resets the font to 13 sp and shows the hint again.
    val fontSizeState = remember(prompt, hint) { mutableStateOf(13f) }
    var fontSize by fontSizeState
    val hintOnState = remember(prompt, hint) { mutableStateOf(true) }
    var hintOn by hintOnState   // прячет/показывает подсказку
    // Allows one growth step to 14 sp; any overflowing layout clears it, so a shrinking label
    // never grows back.
    var growOnce by remember(prompt, hint) { mutableStateOf(true) }
    val built = buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(prompt) }
        // The hint is appended only when it is non-empty and hintOn is still set.
        if (hint.isNotEmpty() && hintOn) {
            withStyle(SpanStyle(fontWeight = FontWeight.Normal)) { append("  «$hint»") }
        }
    }
    // Each new label or hint starts at 13sp, and a first layout that fits the width sets 14sp,
    // which causes one more recomposition; an overflowing layout steps the font down instead.
    Text(
        text = built,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = fontSize.sp, textAlign = TextAlign.Center,
        lineHeight = 16.sp,
        softWrap = false, maxLines = 1,
        onTextLayout = { r -> if (!r.didOverflowWidth) { if (growOnce) { growOnce = false; fontSize = 14f } }
             else { growOnce = false; onTextLayout(fontSizeState, hintOnState, r) }
             },
    )
}

/**
 * Reads the flag that onTextLayout clears once.
 */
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
    // Worked trace: a label that overflows at 14 sp steps down through 13 and 12 to 11. If it
    // still overflows at 11 with the hint on, the hint is dropped and the font goes back to 13,
    // then steps down again. With the flag already cleared, overflow at 11 changes nothing, so the
    // text stays clipped and layout stops.
    if (layoutResult.hasVisualOverflow) {
        if (currentFontSize(fontSize) > 11f) {
            setFontSize(fontSize, currentFontSize(fontSize) - 1f)
        } else if (isFlagSet(flag)) {
            setFlag(flag, false)       // one-shot; no loop
            setFontSize(fontSize, 13f)
        }
    }
}

/** Updates the answer only while it hasn't been checked yet. */
internal fun onAnswerChanged(model: QuizViewModel, answer: String) {
    // After checking, edits are dropped; the field is disabled then too.
    if (!model.isChecked) {
        model.userAnswer = answer
    }
}

/** Checks the answer on submit, unless it is already checked. */
internal fun onAnswerSubmit(model: QuizViewModel) {
    // The guard keeps a second Done action from checking the same answer again.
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
    // isChecked is tested first, so after checking the button always advances whatever the answer
    // text; skipMode matters only before checking.
    if (model.isChecked) {
        model.loadNextQuestion()
    } else if (skipMode) {
        // The skip itself runs through the onSkip given to rememberSkipConfirm.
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
        // Same branch order as onActionButtonClick, so the label always names the action a tap
        // performs.
        val label = when {
            model.isChecked -> "›"
            skipMode -> confirm.label(tr("Skip", "Пропустить"))
            else -> tr("Check", "Проверить")
        }
        // The arrow is 30 sp and raised 2 dp; the text labels are 14 sp in the merged badge style.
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
    // Renders the chevron for the given feedback state.
    QuizFeedbackChevron(state)
}

/** Renders [note] with [QuizMistakeNote]. */
@Composable
internal fun mistakeNote(note: String) {
    QuizMistakeNote(note)
}

/** Compartido quiz/exámenes: cabecera de historial y log de resultados. */
@Composable
private fun ColumnScope.ConjugationFeedbackHistory(
    vm: QuizViewModel,
    testMode: Boolean,
) {
    Spacer(Modifier.height(4.dp))
    // Test mode shows the all-time score and answered count; the quiz shows its own visible score.
    val logScoreShown  = if (testMode) vm.allScore     else vm.scoreShown
    val logTotalShown  = if (testMode) vm.allAnswered  else vm.totalShown
    // Test mode clears the log with null and resets every score; the quiz passes 0 and resets only
    // its own score.
    val clearLog:  () -> Unit = { vm.clearTestLog(if (testMode) null else 0) }
    val resetScore: () -> Unit = { if (testMode) vm.resetAllScores() else vm.resetScore() }
    TestHistoryHeader(
        score   = logScoreShown,
        total   = logTotalShown,
        onClearHistory = clearLog,
        onResetScore = resetScore,
    )
    Spacer(Modifier.height(1.dp))
    // Gets the same 0/null selector as the clear action, and the log key only while unchecked,
    // otherwise null. weight(1f) fills the rest of the parent Column, which is why this is a
    // ColumnScope extension.
    TestHistoryList(
        vm,
        if (!testMode) 0 else null,
        if (vm.isChecked) null else vm.conjLogKey(),
        Modifier.fillMaxWidth().weight(1f),
    )
}

@Composable
private fun HiddenWordUndoRow(
    strings: Strings,
    vm: QuizViewModel,
    verbEs: String,
    form: String,
    hiddenWordHint: MutableState<Pair<String, String>?>,
) {
    // Fixed grey, off-white and lilac colours, not taken from the theme.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = AppIcons.visibilityOff,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint     = Color(0xFF9A9AA2),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                strings.wordHidden,
                color = Color(0xFFECECEF),
                fontSize = 13.sp,
            )
        }
        Text(
            strings.undo,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // Restores the pair the row received as (verbEs, form), then clears the local
                    // hint so the row disappears at once.
                    vm.restoreHidden(verbEs, form)
                    hiddenWordHint.value = null
                }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color      = Color(0xFFC5B3E6),
            fontWeight = FontWeight.Bold,
            fontSize   = 13.sp,
        )
    }
}

/**
 * Shared body of [ConjugationQuizContent]: the filters row (levels, favourites chip, forms
 * menu) unless [compact], the quiz card with its answer row, and the undo row of a word just
 * hidden from the quiz.
 */
@Composable
private fun conjugationQuizInner(
    compact: Boolean,
    vm: QuizViewModel,
    levels: List<String>,
    levelMenuDrawer: Boolean,
    mockPal: MockPal,
    levelMenuMain: Boolean,
    s: Strings,
    levelMenuFloat: Boolean,
    hiddenUndo: Pair<String, String>?,
    dict: DictPalette?,
    dictGreen: Color,
    dictRed: Color,
    feedby: QuizFeedbackState,
    hasMistake: Boolean,
) {
    // Same rule as the vocabulary quiz: a missing question is loaded once the screen shows.
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, and loads a question only when neither a
        // verb nor an adjective conjugation is current.
        if (vm.currentConjugation == null && vm.currentAdjConjugation == null) vm.loadNextQuestion()
    }
    val showFavList = remember { mutableStateOf(false) }
    val formsVisible = remember { mutableStateOf(false) }
    // Keyed on hiddenUndo: a new pair from the parent reseeds it, and the parent's 4 s clear to
    // null hides the row. Undo clears only this local copy.
    val hiddenWordHint = remember(hiddenUndo) { mutableStateOf(hiddenUndo) }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // Compact mode drops the filter row, so nothing here can open the forms or favourites
        // dialogs then.
        if (!compact) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The level group and the favourites chip share the row 9 : 1.8; the 形 button
                // keeps its natural width.
                StyleELevelGroup(levels, vm.testSelectedLevels, Modifier.weight(9f)) { vm.toggleTestLevel(it) }
                QuizFavFilterChip(
                    active = vm.quizReviewOnly,
                    status = vm.quizFavStatus,
                    modifier = Modifier.weight(1.8f),
                    onToggle = { vm.toggleQuizReviewOnly() },
                    onPickList = { showFavList.value = true },
                )
                Text(
                    "形",
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { formsVisible.value = true }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = mockPal.acc,
                    fontSize = 14.sp,
                )
            }
            Spacer(Modifier.height(5.dp))
        }
        // Each dialog is composed only while its flag is set, and its dismiss resets that flag.
        if (formsVisible.value) QuizFormsDialog(vm, onDismiss = { closeForms(formsVisible) })
        if (showFavList.value) {
            QuizFavListDialog(vm.quizFavStatus, onSelect = { changeFavStatus(vm, it) }, onDismiss = { showFavList.value = false })
        }
        // weight(1f) gives the quiz box the height left over by the filter row and the undo row.
        quizBoxContent(
            contentModifier = Modifier.fillMaxWidth().weight(1f),
            palette = dict,
            model = vm,
            correctColor = dictGreen,
            wrongColor = dictRed,
            state = feedby,
            strings = s,
            showSupport = hasMistake,
            showDetails = hasMistake,
        )
        // Destructures the (kind, key) pair into the undo row's arguments.
        hiddenWordHint.value?.let { (type, key) ->
            HiddenWordUndoRow(s, vm, type, key, hiddenWordHint)
        }
    }
}

private fun setFormsVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setPanelOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setQuizPair(state: MutableState<Pair<String, String>>, value: Pair<String, String>) { state.value = value }

private fun setHideDialogVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Reads the font size that onTextLayout steps down.
 */
private fun currentFontSize(state: MutableState<Float>): Float = state.value

private fun setFontSize(state: MutableState<Float>, value: Float) { state.value = value }

/** The speaker drawn inside the cloze sentence's text flow: toggles the speech of [text]. */
@Composable
fun SpeakerInlineContent(text: String, tint: Color, id: String) {
    // Speaks the given text with the shared play/stop toggle; the inline id is not used.
    speakButton(text, tint)
}

/** A tappable answer: underlined in [color]; a tap runs [onClick]. */
fun Modifier.quizAnswerLink(color: Color, onClick: () -> Unit): Modifier =
    this.clickable(onClick = onClick).drawBehind {
        // A 1 dp line, 1 dp above the bottom edge, at half alpha; drawBehind puts it under the
        // text.
        val y = size.height - 1.dp.toPx()
        drawLine(color.copy(alpha = 0.5f), Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
    }

/** Tap on the one-line translation: shows it whole through the toaster. */
fun translationTapHandler(toaster: (String) -> Unit, text: String): suspend PointerInputScope.() -> Unit = {
    detectTapGestures(onTap = { toaster(text) })
}

/** The card body fades once the answer is checked, so the dispute flag stands out. */
fun Modifier.disputeFlagFade(checked: Boolean): Modifier = this.alpha(if (checked) 0.85f else 1f)
