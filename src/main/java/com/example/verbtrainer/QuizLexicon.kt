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

@Composable
fun LexiconQuizContent(vm: QuizViewModel, compact: Boolean = false) {
    val strings = LocalStrings.current
    val lexFeedback = rememberQuizFeedbackState(vm.lexQuestion, vm.lexChecked)
    val lexMistake = vm.lexMistake
    // A wrong (not near, not alternative) answer shows either the mistake note or the leech help.
    val showLexMistake = vm.lexChecked && !vm.lexCorrect && !vm.lexNear && !vm.lexAlso && (!vm.lexSkipped && !lexMistake.isNullOrBlank() || vm.lexLeechHelp != null)
    val isRu = strings.lang == AppLanguage.RU
    val domains = listOf("N5", "N4", "N3", "N2", "N1")
    val lexDomainMenu = remember { mutableStateOf(false) }
    val lexShowFurigana = remember { mutableStateOf(false) }
    val appTheme = LocalAppTheme.current
    val palette = dictPalette(appTheme)
    val lp = mockPalette()
    val lexiconIsDark = LocalAppTheme.current == AppTheme.DARK
    // The dark theme uses the lighter green and red shades.
    val cardFront = if (lexiconIsDark) Color(0xFF66BB6A) else Color(0xFF2E7D32)
    val cardShadow = if (lexiconIsDark) Color(0xFFE0796F) else Color(0xFFC62828)
    // Keyed on Unit, so this runs once each time the screen enters composition. An existing
    // question or a load in flight is left alone, so returning here neither replaces the question
    // nor starts a second load.
    LaunchedEffect(Unit) { if (vm.lexQuestion == null && !vm.lexLoading) vm.loadNextLexQuestion() }
    // A null palette keeps the surrounding Material color scheme.
    val themedScheme = palette?.cardScheme ?: MaterialTheme.colorScheme
    MaterialTheme(colorScheme = themedScheme) { LexiconQuizContentLambda104(compact, vm, domains, lexShowFurigana, lp, lexDomainMenu, isRu, palette, cardFront, cardShadow, lexFeedback, showLexMistake) }
}

private fun onLexLevelClick(model: QuizViewModel, level: String) { model.toggleLexLevel(level) }

private fun onLexFavOnlyClick(model: QuizViewModel) { model.toggleLexFavOnly() }

private fun openRootMenu(state: MutableState<Boolean>) { setRootMenuOpen(state, true) }

private fun openSubMenu(state: MutableState<Boolean>) { setSubMenuOpen(state, true) }

private fun closeSubMenu(state: MutableState<Boolean>) { setSubMenuOpen(state, false) }

/**
 * Содержимое выпадающего меню частей речи:
 * - Auto JP ↔ X — авто-направление.
 * - Все — bulk-toggle всех позиций.
 * - По одной позиции — переключатель.
 */
@Composable
private fun lexiconPosMenuContent(
  isRussian: Boolean,
  model: QuizViewModel,
  state: MutableState<Boolean>,
  dropdownMenu: ColumnScope,
) {
  with(dropdownMenu) {
    // Cached per model so recomposition reuses one click lambda; state is not a key, so the first
    // captured state stays in use.
    val onAutoDir = remember(model) { { onAutoDirToggle(model, state) } }

    QuizMenuItem(
      text = tr("Auto JP ↔ ${if (isRussian) "RU" else "EN"}", "Авто JP ↔ ${if (!isRussian) "EN" else "RU"}"),
      selected = model.lexDirAuto,
      indicator = MenuIndicator.SWITCH,
      onClick = onAutoDir,
    )
    HorizontalDivider()

    val onSelectAll = remember(model) { { onSelectAllPos(model) } }

    QuizMenuItem(
      text = tr("All", "Все"),
      selected = model.lexPos.size == LEX_POS_ALL.size,
      indicator = MenuIndicator.CHECK,
      onClick = onSelectAll,
    )
    HorizontalDivider()

    for (p in LEX_POS_ALL) {
      // Only the Russian label is capitalized; the English label shows p unchanged.
      val ru = posRuName(p).replaceFirstChar { c -> c.uppercase() }
      // Keyed on p as well, so each position row keeps its own lambda.
      val onToggle = remember(model, p) { { onPosToggle(model, p) } }

      QuizMenuItem(
        text = tr(p, ru),
        selected = model.lexPos.contains(p),
        indicator = MenuIndicator.SWITCH,
        onClick = onToggle,
      )
    }
  }
}

private fun onAutoDirToggle(model: QuizViewModel, state: MutableState<Boolean>) {
  model.toggleLexDirAuto()
  // The submenu closes after the direction toggle, while position toggles leave it open.
  setSubMenuOpen(state, false)
}

private fun onSelectAllPos(model: QuizViewModel) { model.selectAllLexPos() }

private fun onPosToggle(model: QuizViewModel, p: String) {
  model.toggleLexPos(p)
}

private fun onFavStatusChange(model: QuizViewModel, word: String) {
  model.changeLexFavStatus(word)
}

private fun closeRootMenu(state: MutableState<Boolean>) { setRootMenuOpen(state, false) }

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
            val q = model.lexQuestion
            val checked = model.lexChecked
            val normalContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            val skipColor = SKIP_COLOR
            // Near-miss, skipped and also-correct answers use the skip color
            // instead of the verdict color for the tint and the border.
            val isSkipped = model.lexNear || model.lexSkipped || model.lexAlso
            val resultTextColor = quizResultTextColor(
                if (isSkipped) null else model.lexCorrect,
            )
            val skipConfirm = rememberSkipConfirm { model.skipCurrentLexQuestion() }
            // Once checked, the card container tints slightly toward the verdict color.
            val containerColor = if (model.lexChecked) {
                // Order matters. A correct verdict tints green even if a skip flag is also set,
                // while the text color at 54 goes neutral whenever isSkipped holds. At 0.12 the
                // tint moves 12% of the way toward the verdict color and keeps 88% of the
                // container color.
                when {
                    model.lexCorrect -> lerp(normalContainer, correctColor, 0.12f)
                    isSkipped -> lerp(normalContainer, skipColor, 0.12f)
                    else -> lerp(normalContainer, wrongColor, 0.12f)
                }
            } else normalContainer
            val borderColor = when {
                // Before checking, an armed skip confirmation outranks the palette border. After
                // checking, the verdict border applies whether or not the confirmation is armed.
                skipConfirm.armed && !model.lexChecked -> BorderStroke(2.dp, SKIP_COLOR)
                // With no palette and no check this yields null, so the card has no border and
                // relies on its 4dp elevation instead.
                !model.lexChecked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
                model.lexCorrect -> BorderStroke(2.dp, correctColor)
                isSkipped -> BorderStroke(2.dp, skipColor)
                else -> BorderStroke(2.dp, wrongColor)
            }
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
                val ruToJp = model.lexDirection == LexDirection.RU_TO_JP
                // The padding is computed from the outer BoxWithConstraints width, because the
                // modifier is evaluated outside this box's scope. Inside the lambda, maxWidth and
                // maxHeight are this box's own size after that padding.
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
                            // Until a question loads, the card shows a placeholder and no gloss.
                            null -> "..."
                            else -> q.prompt
                        },
                        secondaryText = null,
                        topText = when {
                            // The English gloss is shown above the prompt only in the other
                            // direction, with " / " separators rewritten, e.g. "eat / consume"
                            // becomes "eat; consume".
                            q == null || ruToJp -> null
                            else -> q.verb.english.replace(" / ", "; ")
                        },
                        feedbackText = "",
                        feedbackColor = skipColor,
                        textColor = resultTextColor,
                        pos = null,
                        cefr = null,
                        jlpt = null,
                        primaryLanguageTag = if (ruToJp) "ja-JP" else if (ruUi) "ru-RU" else "en-US",
                        enableArchaicTapDefinitions = false,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Autofocus is requested only when the answer is unchecked, a question is present,
                // nothing is loading, the model reports it is ready, and the handwriting panel is
                // hidden.
                val firstIt = rememberAnswerAutoFocus(
                    model.lexChecked,
                    !model.lexChecked && q != null
                        && !model.lexLoading
                        && model.autoFocusReady
                        && !model.quizHw.visible,
                )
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
                // With no question loaded, a blank answer still counts as needing confirmation,
                // but skipping is not allowed.
                val canSkip = needsConfirm && q != null
                Button(
                    onClick = {
                    when (skipConfirm.onPrimaryClick(needsConfirm, canSkip)) {
                        // This tap only arms the confirmation, and the border and label switch to
                        // the skip state.
                        SkipAction.ConfirmArmed -> {}
                        SkipAction.Skip -> model.skipCurrentLexQuestion()
                        // Any tap that neither arms nor skips moves on to the next question.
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
                    Text(
                        if (skipConfirm.armed && !model.lexChecked)
                            tr("Next", "\u0414\u0430\u043b\u0435\u0435") else tr("Skip", "\u041f\u0440\u043e\u043f\u0443\u0441\u0442\u0438\u0442\u044c"),
                        style = TriButtonTextStyle,
                        maxLines = 1,
                    )
                }
            }
            // The mistake diff is shown only for a plain wrong answer.
            val mistakeText =
                if (model.lexChecked && !model.lexCorrect && !model.lexNear && !model.lexSkipped && !model.lexAlso) model.lexMistake else null
            // Unlike the mistake text, leech help still appears for a skipped answer. Only a
            // near-miss or an also-correct answer hides it.
            val leech = if (model.lexChecked && !model.lexCorrect && !model.lexNear && !model.lexAlso)
                model.lexLeechHelp else null
            val misses = model.lexLeechMisses
            // A typo retry always keeps the feedback box open.
            val showStreakBox = if (model.lexTypoRetry) {
                true
            } else {
                !mistakeText.isNullOrBlank() || leech != null
            }
            // The wrong color is used only when there is mistake text. Leech-only boxes and typo
            // retries use the accent.
            val streakTint = when {
                mistakeText.isNullOrBlank() -> LocalMenuStyle.current.accent
                else -> wrongColor
            }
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
                // The example sentence appears only after the answer is checked and only when
                // readings are enabled.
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

@Composable
fun ColumnScope.LexiconQuizCardBody(model: QuizViewModel, q: LexQuestion?, audioOnly: Boolean, markColor: Color,
    revealed: Boolean, accent: Color) {
  Box(Modifier.fillMaxSize()) {
    // It is drawn first inside the Box, so everything after it paints on top.
    QuizCardSakura(model.lexChecked)
    // hard-word flag in the top-left corner
    if (q != null && model.lexLeech) {
        Box(Modifier.align(Alignment.TopStart).padding(top = 8.dp, start = 12.dp).height(LEX_TOP_BADGE_H), contentAlignment = Alignment.CenterStart) {
            Text(tr("hard word", "трудное"), modifier = Modifier.quizCornerHalo(), color = quizCornerTint(), fontSize = 11.sp, fontWeight = FontWeight.Medium,
                style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE))
        }
    }
    // result dots and the audio/direction toggles in the top-right corner
    Row(Modifier.align(Alignment.TopEnd).padding(8.dp).quizCornerHalo(), verticalAlignment = Alignment.CenterVertically) {
        // Mark dots need both a question and SRS; 3 is the count passed to MarkDots.
        if (q != null && model.srsEnabled) {
            MarkDots(model.lexMarks, 3)
            Spacer(Modifier.width(6.dp))
        }
        // audio on/off toggle
        LexAudioToggle(
            model.lexAudioOff, onClick = { model.skipLexQuestion() },
        )
        // prompt-direction toggle
        LexDirectionToggle(model.lexDirection, audioOnly,
            auto = model.lexDirAuto, onClick = { model.toggleLexDirection() })
    }
    Column(Modifier.fillMaxSize().disputeFlagFade(model.lexChecked).padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
      // Weight 1f takes all height left over, which keeps the feedback text and the answer hint
      // pinned below the prompt area.
      Column(Modifier.weight(1f).fillMaxWidth().offset(y = QUIZ_QUESTION_DROP),
          verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        if (q == null) {
            // no question: loading indicator, or a hint that the filters match nothing
            Text(if (model.lexLoading) "…"
                else tr("No words match the filters. Enable more levels or parts of speech.",
                    "Под фильтры не нашлось слов. Включите больше уровней или частей речи."),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                textAlign = TextAlign.Center, lineHeight = 18.sp)
        } else if (model.lexDirection == LexDirection.AUDIO_TO_RU) {
            // speak the prompt automatically when a new word comes up
            val audioText = model.lexAudioText()
            // The keys are the auto-speak setting, tab activity and the word, so speech re-runs
            // only when one of these changes. A new audioText for the same word does not restart
            // it.
            LaunchedEffect(model.lexAutoSpeak, model.quizTabActive, q.word) {
                model.lexAutoSpeakEffect(audioText)
            }
            if (!revealed) {
                // before the answer: only the speak button
                LexiconSpeakButton(audioText, MaterialTheme.colorScheme.primary, size = 56.dp)
            } else {
                val wordSize = quizWordFontSize(q.word)
                // measured word width, so the speak button can sit beside the word
                var wordWidth by remember { mutableStateOf(0) }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(q.word, modifier = quizAnswerLink(Modifier, MaterialTheme.colorScheme.primary) { model.toggleLexAnswer() },
                        color = MaterialTheme.colorScheme.onSurface, fontSize = wordSize,
                        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = wordSize,
                        onTextLayout = { wordWidth = it.size.width })
                    LexiconSpeakButton(audioText, MaterialTheme.colorScheme.primary, size = 24.dp,
                        modifier = Modifier.align(Alignment.Center).offset(x = speakBesideOffset(wordWidth, 24.dp), y = 3.dp))
                }
                // The reading is shown only when it adds something: not blank and not identical to
                // the word.
                if (q.reading.isNotBlank() && q.reading != q.word) {
                    Text(q.reading, color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp,
                        lineHeight = 18.sp, textAlign = TextAlign.Center)
                }
                LexTranslationLink(model.lexExpectedAnswer(audioOnly), accent) { model.openTranslation(q) }
            }
        } else if (model.lexDirection == LexDirection.JP_TO_RU) {
            val wordSize = quizWordFontSize(q.word)
            val wordColor = MaterialTheme.colorScheme.onSurface
            // measured word width, so the speak button can sit beside the word
            var wordWidth by remember { mutableStateOf(0) }
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(q.word, color = wordColor, fontSize = wordSize, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    lineHeight = wordSize,
                    modifier = if (revealed) Modifier.then(quizAnswerLink(Modifier, MaterialTheme.colorScheme.onSurface) { model.toggleLexAnswer() }) else Modifier,
                    onTextLayout = { wordWidth = it.size.width })
                // With a blank reading, the word itself is spoken.
                LexiconSpeakButton(
                    q.reading.ifBlank { q.word }, MaterialTheme.colorScheme.primary, size = 24.dp,
                    modifier = Modifier.align(Alignment.Center).offset(x = speakBesideOffset(wordWidth, 24.dp), y = 3.dp))
            }
            if (q.reading.isNotBlank() && q.reading != q.word) {
                Text(q.reading, color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp,
                    lineHeight = 18.sp, textAlign = TextAlign.Center)
            }
            if (revealed) LexTranslationLink(model.lexExpectedAnswer(audioOnly), accent) { model.openTranslation(q) }
        } else {
            // meaning prompt; longer text gets a smaller font
            val promptText = model.lexPromptMeaning(audioOnly)
            // Thresholds are checked longest first: 45 characters gives 17sp, 61 gives 15sp, and
            // 30 or fewer gives 20sp.
            val promptSize = when {
                promptText.length > 60 -> 15.sp
                promptText.length > 30 -> 17.sp
                else -> 20.sp
            }
            // The line height scales with the chosen size, e.g. 17sp × 1.35 ≈ 23sp. Three lines at
            // most keep long meanings inside the card.
            Text(promptText, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurface,
                fontSize = promptSize, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
                lineHeight = promptSize * 1.35f, maxLines = 3, overflow = TextOverflow.Ellipsis)
            val subPrompt = model.lexSubPrompt(audioOnly)
            if (subPrompt.isNotBlank()) {
                Text(subPrompt, modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                    textAlign = TextAlign.Center, lineHeight = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            if (revealed) {
                // answer forms, shown once the card is revealed
                Spacer(Modifier.height(6.dp))
                val allForms = model.lexAnswerForms()
                // Only the first six forms are measured for sizing, even though up to twelve may
                // be laid out below.
                val shown = allForms.take(6)
                // rough text length of the first forms with their glosses and separators,
                // used to pick the font sizes
                val formsLen = shown.sumOf { (f, g) -> f.length + (if (g.isEmpty()) 0 else g.length + 3) } + (shown.size - 1).coerceAtLeast(0)
                // Sizes are picked as (form, gloss) pairs, so longer lists shrink both. Length 16
                // falls to the last branch (22sp/15sp), and 40 gives 15sp/11sp.
                val formsFit = when {
                    formsLen > 46 -> 13.sp to 10.sp
                    formsLen > 32 -> 15.sp to 11.sp
                    formsLen > 20 -> 17.sp to 12.sp
                    else -> 22.sp to 15.sp
                }
                val (formSize, glossSize) = formsFit
                // A 22sp form gets a line height of about 27sp. Forms, separators and "+N" share
                // it so mixed sizes align on one baseline grid.
                val formLineHeight = formSize * 1.23f
                // the forms wrap inside the row, the speak button stays beside them
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 30dp mirrors the 8dp spacer and 22dp speak button on the right, so the
                    // forms stay centred when the button is present.
                    if (JapaneseTts.available) Spacer(Modifier.width(30.dp))
                    // The flow gets at most twelve slots plus the full count, and its overflow
                    // lambda shows the remaining number as "+N" in the gloss size.
                    LexAnswerFlow(allForms.size.coerceAtMost(12), allForms.size, Modifier.weight(1f, fill = false),
                        { Text("·", fontSize = formSize, lineHeight = formLineHeight) },
                        { hidden -> Text("+$hidden", color = accent, fontSize = glossSize, lineHeight = formLineHeight) },
                        { index ->
                            val (form, gloss) = allForms[index]
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(form, color = accent, fontSize = formSize, lineHeight = formLineHeight,
                                    fontWeight = FontWeight.Bold)
                                if (gloss.isNotEmpty()) {
                                    Text(" ($gloss)", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = glossSize, lineHeight = formLineHeight)
                                }
                            }
                        })
                    if (JapaneseTts.available) {
                        Spacer(Modifier.width(8.dp))
                        LexiconSpeakButton(
                            q.reading.ifBlank { q.word }, MaterialTheme.colorScheme.primary,
                            size = 22.dp, modifier = Modifier.offset(y = 3.dp)
                        )
                    }
                }
            }
        }
      }
      // grading feedback for near, skipped and also-fitting answers
      if (model.lexNear || model.lexSkipped || model.lexAlso) {
          Spacer(Modifier.height(6.dp))
          Text(
              when {
                  model.lexSkipped -> tr("Skipped – this is the answer. One mark off this direction.",
                      "Пропущено – вот ответ. С этого направления снята отметка.")
                  model.lexAlso -> tr("Also fits – but a different word was asked. Not counted, no penalty.",
                      "Тоже подходит – но спрашивали другое слово. Не засчитано, без штрафа.")
                  else -> tr("Almost – check the spelling. Not counted, the word will come back today.",
                      "Почти – проверьте написание. Ответ не засчитан, слово вернётся сегодня.")
              },
              color = markColor, fontSize = 11.sp,
              textAlign = TextAlign.Center, lineHeight = 14.sp,
          )
      }
      // The expected-answer hint appears only before reveal; afterwards the answer is shown in the
      // prompt area itself.
      if (q != null && !revealed) {
          Spacer(Modifier.height(6.dp))
          Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.07f)) {
              Text(model.lexExpectedAnswer(audioOnly),
                  modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 0.dp),
                  fontSize = 11.sp, maxLines = 2)
          }
          Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
      }
    }
    // The dispute flag appears only once the answer has been checked.
    if (model.lexChecked) {
        QuizDisputeFlag(model, 2, Modifier.align(Alignment.BottomEnd))
    }
  }
}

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
