/*
 * Draws the vocabulary quiz screen and drives it entirely from QuizViewModel, which owns the
 * question, answer, grading flags, filters and scores. LexiconQuizContent picks colours and
 * derived flags, loads a first question if none exists, and hands everything to
 * LexiconQuizContentBody. The body lays out the level and favourite filters and the ⋮ menu, which
 * holds a parts-of-speech submenu and entries for the learning list and hidden words. Below them,
 * LexiconCardArea shows the question card, the answer field, the action button, and the feedback
 * or history panel. Flags that exist only in the UI live in remembered MutableState objects that
 * are passed down and flipped by small helper functions.
 */
package com.example.verbtrainer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.FilterChip
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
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
 * Arguments reach LexiconQuizContentBody by position. lexShowFurigana becomes the flag that opens
 * the favourites list dialog, lexDomainMenu the flag for the ⋮ menu, isRu the language flag,
 * cardFront and cardShadow the card's correct and wrong tints, and showLexMistake the flag that
 * shows the feedback panel.
 */
@Composable
fun LexiconQuizContent(vm: QuizViewModel, compact: Boolean = false) {
    val strings = LocalStrings.current
    // Built from the current question and the checked flag. It is passed down as the feedback
    // panel's state, and the typo hint's dismiss button writes its dismissed field.
    val lexFeedback = rememberQuizFeedbackState(vm.lexQuestion, vm.lexChecked)
    val lexMistake = vm.lexMistake
    // A wrong (not near, not alternative) answer shows either the mistake note or the leech help.
    val showLexMistake = vm.lexChecked && !vm.lexCorrect && !vm.lexNear && !vm.lexAlso && (!vm.lexSkipped && !lexMistake.isNullOrBlank() || vm.lexLeechHelp != null)
    val isRu = strings.lang == AppLanguage.RU
    // Level labels for the chip group; the model's lexLevels holds which of them are selected.
    val domains = listOf("N5", "N4", "N3", "N2", "N1")
    val lexDomainMenu = remember { mutableStateOf(false) }
    val lexShowFurigana = remember { mutableStateOf(false) }
    val appTheme = LocalAppTheme.current
    val palette = dictPalette(appTheme)
    // Supplies the dropdown menu's container and border colours.
    val lp = mockPalette()
    val lexiconIsDark = LocalAppTheme.current == AppTheme.DARK
    // Picks a different tint when the theme is dark. cardFront ends up as the colour of the
    // correct-answer card, and cardShadow (next line) as the colour of the wrong-answer card.
    val cardFront = if (lexiconIsDark) Color(0xFF66BB6A) else Color(0xFF2E7D32)
    val cardShadow = if (lexiconIsDark) Color(0xFFE0796F) else Color(0xFFC62828)
    // Keyed on Unit, so it runs once each time this composable enters composition. It loads a
    // question only when none is present and no load is already running, which keeps an existing
    // question when the user returns to the screen.
    LaunchedEffect(Unit) { if (vm.lexQuestion == null && !vm.lexLoading) vm.loadNextLexQuestion() }
    // The palette's card scheme, when present, overrides MaterialTheme for the whole body. Every
    // colorScheme read below then comes from it.
    val themedScheme = palette?.cardScheme ?: MaterialTheme.colorScheme
    MaterialTheme(colorScheme = themedScheme) { LexiconQuizContentBody(compact, vm, domains, lexShowFurigana, lp, lexDomainMenu, isRu, palette, cardFront, cardShadow, lexFeedback, showLexMistake) }
}

// 어휘 퀴즈 본문: 수준 필터 행, 즐겨찾기 필터 칩과 레벨 메뉴, 그 아래 문제 카드 영역.
@Composable
private fun LexiconQuizContentBody(
    isWide: Boolean,
    model: QuizViewModel,
    levels: List<String>,
    showFavFilterDialog: MutableState<Boolean>,
    pal: MockPal,
    levelFilterExpanded: MutableState<Boolean>,
    e1Question: Boolean,
    palette: DictPalette?,
    topAccent: Color,
    accent: Color,
    feedback: QuizFeedbackState,
    inputEnabled: Boolean,
) {
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(start = 16.dp, top = if (isWide) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // ── 수준/즐겨찾기 필터 — 넓은 화면이 아닐 때만 표시
            if (!isWide) Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weighted children share the width left after the unweighted ⋮ box. The levels
                // get 9 / (9 + 1.8) ≈ 83% of that width, and the favourite chip gets the rest.
                StyleELevelGroup(
                    levels = levels,
                    selected = model.lexLevels,
                    modifier = Modifier.weight(9f),
                    onToggle = remember(model) { { level: String -> onLexLevelClick(model, level) } },
                )

                // ── 즐겨찾기 필터 UI ──────────────────────────────────────────
                QuizFavFilterChip(
                    model.lexFavOnly,
                    model.lexFavStatus,
                    Modifier.weight(1.8f),
                    30.dp,
                    remember(model) { { onLexFavOnlyClick(model) } },
                    remember { { onLexFavFilterClick(showFavFilterDialog) } },
                )
                // Anchors the dropdown to the ⋮ chip so the menu opens from the chip's corner.
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    val chipShape = RoundedCornerShape(8.dp)
                    // Never shows as selected; it works only as the button that opens the root
                    // menu.
                    FilterChip(
                        selected = false,
                        onClick = remember { { openRootMenu(levelFilterExpanded) } },
                        label = {
                            Box(Modifier.height(10.dp), contentAlignment = Alignment.Center) {
                                Icon(Icons.Filled.MoreVert, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha=0.55f))
                            }
                        },
                        modifier = Modifier.height(30.dp),
                        shape = chipShape,
                    )
                    DropdownMenu(
                        expanded = levelFilterExpanded.value,
                        onDismissRequest = remember {
                            { closeRootMenu(levelFilterExpanded) }
                        },
                        shape = RoundedCornerShape(8.dp),
                        containerColor = pal.card,
                        tonalElevation = 0.dp,
                        border = BorderStroke(1.dp, pal.border),
                    ) {
                        // The language flag (e1Question) is passed as LexLevelMenuItems' isRu.
                        LexLevelMenuItems(e1Question, model, levelFilterExpanded, this)
                    }
                }
            }

            // 즐겨찾기 목록 다이얼로그
            if (showFavFilterDialog.value) {
                // Stays visible while the flag is true. Choosing an item only changes the model's
                // favourite status; the flag is cleared only through onDismiss.
                QuizFavListDialog(
                    current = model.lexFavStatus,
                    onSelect  = remember(model) { { item: String -> onFavStatusChange(model, item) } },
                    onDismiss = remember { { onLexFavListDismiss(showFavFilterDialog) } },
                )
            }

            // ── 레벨칩과 문제 카드 사이 여백 (세로 5dp) ──────────────────────
            Spacer(Modifier.height(5.dp))

            // ── 문제 카드 영역 ──
            BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                // The card area fills whatever height the filter row and the 5dp spacer leave.
                LexiconCardArea(model, palette, topAccent, accent, feedback, e1Question, inputEnabled, isWide, this)
            }
        }
    }
}

private fun onLexLevelClick(model: QuizViewModel, level: String) { model.toggleLexLevel(level) }

private fun onLexFavOnlyClick(model: QuizViewModel) { model.toggleLexFavOnly() }

/**
 * The root-menu and submenu helpers all just write the given MutableState, so any remembered
 * Boolean can be opened or closed with them.
 */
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
  // The receiver scope is passed in explicitly, so this plain function can emit menu items into
  // the DropdownMenu's column.
  with(dropdownMenu) {
    val onAutoDir = remember(model) { { onAutoDirToggle(model, state) } }

    QuizMenuItem(
      text = tr("Auto JP ↔ ${if (isRussian) "RU" else "EN"}", "Авто JP ↔ ${if (!isRussian) "EN" else "RU"}"),
      active = model.lexDirAuto,
      indicator = MenuIndicator.SWITCH,
      onClick = onAutoDir,
    )
    HorizontalDivider()

    val onSelectAll = remember(model) { { onSelectAllPos(model) } }

    // Checked when the selected set has as many entries as LEX_POS_ALL. Only the sizes are
    // compared, not the contents.
    QuizMenuItem(
      text = tr("All", "Все"),
      active = model.lexPos.size == LEX_POS_ALL.size,
      indicator = MenuIndicator.CHECK,
      onClick = onSelectAll,
    )
    HorizontalDivider()

    // One switch per part of speech, in LEX_POS_ALL order.
    for (p in LEX_POS_ALL) {
      // Russian labels come from posRuName with the first letter upper-cased; the English label is
      // the key itself.
      val ru = posRuName(p).replaceFirstChar { c -> c.uppercase() }
      // Keyed on both model and p, so each row keeps its own stable lambda.
      val onToggle = remember(model, p) { { onPosToggle(model, p) } }

      QuizMenuItem(
        text = tr(p, ru),
        active = model.lexPos.contains(p),
        indicator = MenuIndicator.SWITCH,
        onClick = onToggle,
      )
    }
  }
}

/**
 * Here state is the submenu flag from LexLevelMenuItems. Toggling auto direction therefore
 * collapses the parts-of-speech list while the root menu stays open.
 */
private fun onAutoDirToggle(model: QuizViewModel, state: MutableState<Boolean>) {
  model.toggleLexDirAuto()
  setSubMenuOpen(state, false)
}

private fun onSelectAllPos(model: QuizViewModel) { model.selectAllLexPos() }

private fun onPosToggle(model: QuizViewModel, p: String) {
  model.toggleLexPos(p)
}

/**
 * word is the item the favourites list dialog reported; it goes to the model unchanged.
 */
private fun onFavStatusChange(model: QuizViewModel, word: String) {
  model.changeLexFavStatus(word)
}

private fun closeRootMenu(state: MutableState<Boolean>) { setRootMenuOpen(state, false) }

/**
 * Draws the card's inside. The badges sit in the top corners, the prompt is in the centre chosen
 * by lexDirection, and the grading note and expected-answer strip are at the bottom. In
 * LexiconCardArea, revealed is the model's checked flag, audioOnly is the UI language flag and
 * markColor is SKIP_COLOR.
 */
@Composable
fun ColumnScope.LexiconQuizCardBody(model: QuizViewModel, q: LexQuestion?, audioOnly: Boolean, markColor: Color,
    revealed: Boolean, accent: Color) {
  Box(Modifier.fillMaxSize()) {
    // Box draws children in order, so this layer sits under everything drawn after it.
    QuizCardSakura(model.lexChecked)
    // hard-word flag in the top-left corner
    if (q != null && model.lexLeech) {
        // LEX_TOP_BADGE_H fixes the badge height so it lines up with the row of toggles in the
        // opposite corner.
        Box(Modifier.align(Alignment.TopStart).padding(top = 8.dp, start = 12.dp).height(LEX_TOP_BADGE_H), contentAlignment = Alignment.CenterStart) {
            Text(tr("hard word", "трудное"), modifier = Modifier.quizCornerHalo(), color = quizCornerTint(), fontSize = 11.sp, fontWeight = FontWeight.Medium,
                style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE))
        }
    }
    // result dots and the audio/direction toggles in the top-right corner
    Row(Modifier.align(Alignment.TopEnd).padding(8.dp).quizCornerHalo(), verticalAlignment = Alignment.CenterVertically) {
        // Mark dots appear only when SRS is enabled and a question exists. The toggles beside them
        // are always shown.
        if (q != null && model.srsEnabled) {
            MarkDots(model.lexMarks, 3)
            Spacer(Modifier.width(6.dp))
        }
        // audio on/off toggle
        LexAudioToggle(
            model.lexAudioOff, onToggle = { model.toggleLexAudio() },
        )
        // prompt-direction toggle
        LexDirectionToggle(model.lexDirection, audioOnly,
            auto = model.lexDirAuto, onToggle = { model.toggleLexDirection() })
    }
    Column(Modifier.fillMaxSize().disputeFlagFade(model.lexChecked).padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
      // weight(1f) gives the prompt all height not used by the grading note and the
      // expected-answer strip below it.
      Column(Modifier.weight(1f).fillMaxWidth().offset(y = QUIZ_QUESTION_DROP),
          verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // With no question, the "…" text shows while loading; otherwise the filters matched no
        // word.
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
            // Restarts, and so speaks again, when the auto-speak setting, the tab's active state
            // or the word changes. The text is read once per composition above, not inside the
            // effect.
            LaunchedEffect(model.lexAutoSpeak, model.quizTabActive, q.word) {
                model.lexAutoSpeakEffect(audioText)
            }
            // Before the check, the audio prompt gives no written hint; only the large speak
            // button is shown.
            if (!revealed) {
                // before the answer: only the speak button
                LexiconSpeakButton(audioText, MaterialTheme.colorScheme.primary, size = 56.dp)
            } else {
                // wordWidth starts at 0 and is set by onTextLayout in pixels. The next composition
                // then moves the 24dp speak button beside the word via speakBesideOffset.
                val wordSize = quizWordFontSize(q.word)
                // measured word width, so the speak button can sit beside the word
                var wordWidth by remember { mutableStateOf(0) }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // After the reveal, tapping the word calls toggleLexAnswer.
                    Text(q.word, modifier = Modifier.quizAnswerLink(MaterialTheme.colorScheme.primary) { model.toggleLexAnswer() },
                        color = MaterialTheme.colorScheme.onSurface, fontSize = wordSize,
                        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = wordSize,
                        onTextLayout = { wordWidth = it.size.width })
                    LexiconSpeakButton(audioText, MaterialTheme.colorScheme.primary, size = 24.dp,
                        modifier = Modifier.align(Alignment.Center).offset(x = speakBesideOffset(wordWidth, 24.dp), y = 3.dp))
                }
                // The reading is skipped when blank or identical to the word, as with a word
                // written only in kana.
                if (q.reading.isNotBlank() && q.reading != q.word) {
                    Text(q.reading, color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp,
                        lineHeight = 18.sp, textAlign = TextAlign.Center)
                }
                // Tapping the translation opens the word's card through openTranslation.
                LexTranslationLink(model.lexExpectedAnswer(audioOnly), accent) { model.openTranslation(q) }
            }
        } else if (model.lexDirection == LexDirection.JP_TO_RU) {
            // In this direction the word is always visible; only the tap link and the translation
            // wait for revealed.
            val wordSize = quizWordFontSize(q.word)
            val wordColor = MaterialTheme.colorScheme.onSurface
            // measured word width, so the speak button can sit beside the word
            var wordWidth by remember { mutableStateOf(0) }
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(q.word, color = wordColor, fontSize = wordSize, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    lineHeight = wordSize,
                    modifier = if (revealed) Modifier.then(Modifier.quizAnswerLink(MaterialTheme.colorScheme.onSurface) { model.toggleLexAnswer() }) else Modifier,
                    onTextLayout = { wordWidth = it.size.width })
                // Speaks the reading, or the word itself when the reading is blank.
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
            // Checked from longest to shortest. A 45-character prompt fails the > 60 test, passes
            // > 30 and gets 17sp, with a line height of 17 × 1.35 ≈ 23sp.
            val promptSize = when {
                promptText.length > 60 -> 15.sp
                promptText.length > 30 -> 17.sp
                else -> 20.sp
            }
            // Capped at three lines, so long meanings are cut with an ellipsis instead of pushing
            // the forms off the card.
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
                // Each entry is a (form, gloss) pair; an empty gloss means no bracketed note is
                // shown.
                val allForms = model.lexAnswerForms()
                val shown = allForms.take(6)
                // rough text length of the first forms with their glosses and separators,
                // used to pick the font sizes
                val formsLen = shown.sumOf { (f, g) -> f.length + (if (g.isEmpty()) 0 else g.length + 3) } + (shown.size - 1).coerceAtLeast(0)
                val formsFit = when {
                    formsLen > 46 -> 13.sp to 10.sp
                    formsLen > 32 -> 15.sp to 11.sp
                    formsLen > 20 -> 17.sp to 12.sp
                    else -> 22.sp to 15.sp
                }
                // The first value sizes the forms and the separator dot; the second sizes the
                // glosses and the "+N" overflow label.
                val (formSize, glossSize) = formsFit
                val formLineHeight = formSize * 1.23f
                // the forms wrap inside the row, the speak button stays beside them
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This 30dp matches the 8dp spacer plus the 22dp speak button on the right, so
                    // the forms stay centred when the button is present.
                    if (JapaneseTts.available) Spacer(Modifier.width(30.dp))
                    // Receives a count capped at 12 and the full count. fill = false lets the flow
                    // shrink to its content instead of pushing the speak button to the edge.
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
      // Shown only before the check, in a faintly tinted strip under the prompt, with the text
      // from lexExpectedAnswer for the current direction.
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
    if (model.lexChecked) {
        // The 2 is the same section number that testHistoryBlock uses for the lexicon history.
        QuizDisputeFlag(model, 2, Modifier.align(Alignment.BottomEnd))
    }
  }
}

/**
 * In LexiconCardArea, fb is the mistake text, already null for skipped answers, and variant is the
 * model's lexLeechMisses.
 */
@Composable
internal fun feedbackBody(model: QuizViewModel, fb: String?, help: LeechHelp?, variant: Int, feedbackState: QuizFeedbackState) {
    // Typo retry: show a spelling hint with a dismiss button.
    if (model.lexTypoRetry) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // The 32dp end padding keeps the text clear of the 32dp dismiss button laid over it.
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
            ) { Icon(CuteIcon(Cute(""), "Dismiss"), null, Modifier.size(22.dp), tint = LocalContentColor.current) }
        }
    }
    QuizMistakeNote(fb)
    // The divider appears only when both a mistake note and leech help follow each other.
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
    // All mode reads the overall score and answer count; otherwise the lexicon's shown score and
    // total.
    val scoreA = if (isAll) model.allScore else model.lexScoreShown
    val totalA = if (isAll) model.allAnswered else model.lexTotalShown
    // null addresses every section. 2 limits clearing and listing to the lexicon section.
    val filterGrade: Int? = if (isAll) null else 2

    TestHistoryHeader(
        score = scoreA,
        total = totalA,
        onClearHistory = { model.clearTestLog(filterGrade) },
        onResetScore = { if (isAll) model.resetAllScores() else model.resetLexScore() },
    )
    Spacer(Modifier.height(1.dp))
    TestHistoryList(
        vm = model,
        section = filterGrade,
        protectKey = if (!inPractice) current?.word else null,
        modifier = Modifier.fillMaxWidth().weight(1f),
    )
}

// ─── Speak button (Japanese TTS) ──────────────────────────────
@Composable
private fun LexiconSpeakButton(
    text: String,
    tint: Color,
    size: androidx.compose.ui.unit.Dp = 22.dp,
    modifier: Modifier = Modifier,
) {
    if (!JapaneseTts.available) return
    // Read on each composition to choose between the stop and play icons.
    val active = JapaneseTts.isSpeaking(text)
    Box(
        modifier = modifier
            .size(size)
            .clickable { JapaneseTts.toggleSpeak(text) },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector       = if (active) AppIcons.stop else AppIcons.play,
            contentDescription = if (active) tr("Stop", "Остановить")
                                 else         tr("Play", "Воспроизвести"),
            tint              = tint,
            modifier          = Modifier
                .width(if (active) size * 0.85f else size)
                .height(if (active) size * 0.85f else size),
        )
    }
}

@Composable
private fun LexiconFeedbackChevron(feedbackState: QuizFeedbackState) = QuizFeedbackChevron(feedbackState)

/** Next question once checked; otherwise confirm-skip, skip or check. */
private fun onLexiconAction(
    model: QuizViewModel,
    pendingSkip: Boolean,
    skipConfirm: SkipConfirm,
    exampleVisible: Boolean,
) {
    // Checked first, so once graded the button always advances, even with a blank answer.
    when {
        model.lexChecked -> model.loadNextLexQuestion()
        // A pending skip (unchecked, blank answer) goes to SkipConfirm. Its armed state colours
        // the card border, and its action is the skipCurrentLexQuestion given to
        // rememberSkipConfirm.
        pendingSkip -> skipConfirm.tap()
        exampleVisible -> model.skipLexQuestion()
        else -> model.checkLexAnswer()
    }
}

/**
 * The label follows the same priority as onLexiconAction: "›" after a check, then the SkipConfirm
 * label, then Skip, then Check.
 */
@Composable
private fun RowScope.LexiconActionButton(
    model: QuizViewModel,
    pendingSkip: Boolean,
    skipConfirm: SkipConfirm,
    exampleVisible: Boolean,
) = Text(
    if (model.lexChecked) "›" else if (pendingSkip) skipConfirm.label(tr("Skip", "Пропустить")) else if (exampleVisible) tr("Skip", "Пропустить") else tr("Check", "Проверить"),
    modifier = if (model.lexChecked) Modifier.offset(y = (-2).dp) else Modifier,
    fontSize = if (model.lexChecked) 30.sp else 14.sp,
    fontWeight = FontWeight.Bold,
    maxLines = 1,
    style = if (model.lexChecked) LocalTextStyle.current else LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
)

// --- parts of the vocabulary quiz that its callers use and no file declared ---

private fun setRootMenuOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun setSubMenuOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun onLexFavFilterClick(state: MutableState<Boolean>) { state.value = true }

private fun onLexFavListDismiss(state: MutableState<Boolean>) { state.value = false }

/** Items of the ⋮ menu beside the level chips: the parts-of-speech submenu, the words in
 *  learning and the hidden words. */
@Composable
private fun LexLevelMenuItems(isRu: Boolean, model: QuizViewModel, state: MutableState<Boolean>, menu: ColumnScope) {
    // Remembered inside the menu content, so the submenu's open flag belongs to this menu.
    val posMenu = remember { mutableStateOf(false) }
    with(menu) {
        QuizMenuItem(
            text = tr("Parts of speech", "Части речи"),
            active = posMenu.value,
            indicator = MenuIndicator.CHECK,
            onClick = { if (posMenu.value) closeSubMenu(posMenu) else openSubMenu(posMenu) },
        )
        if (posMenu.value) lexiconPosMenuContent(isRu, model, posMenu, this)
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text(tr("In learning", "В обучении"), fontSize = 13.sp) },
            onClick = { closeRootMenu(state); model.lexLearningOpen = true },
        )
        DropdownMenuItem(
            text = { Text(tr("Hidden words", "Скрытые слова"), fontSize = 13.sp) },
            onClick = { closeRootMenu(state); model.hiddenWordsOpen = true },
        )
    }
}

/** The question card with its answer row, the feedback and the history under it; the learning
 *  list and the hidden words open over it from the ⋮ menu. */
@Composable
private fun LexiconCardArea(
    model: QuizViewModel,
    palette: DictPalette?,
    correctColor: Color,
    wrongColor: Color,
    fb: QuizFeedbackState,
    ruUi: Boolean,
    showSupport: Boolean,
    compact: Boolean,
    scope: BoxWithConstraintsScope,
) {
    // The question is read once here and shared by the card, the answer field and the history.
    val q = model.lexQuestion
    val accent = LocalMenuStyle.current.accent
    Column(Modifier.fillMaxSize()) {
        val normalContainer = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
        // Soft outcomes (near, skipped or also-fits) get the skip tint instead of the wrong tint.
        val soft = model.lexNear || model.lexSkipped || model.lexAlso
        val skipConfirm = rememberSkipConfirm { model.skipCurrentLexQuestion() }
        val containerColor = when {
            !model.lexChecked -> normalContainer
            // lerp with 0.12 moves the container colour 12% of the way toward the outcome colour,
            // keeping the card readable while it shows the result.
            model.lexCorrect -> lerp(normalContainer, correctColor, 0.12f)
            soft -> lerp(normalContainer, SKIP_COLOR, 0.12f)
            else -> lerp(normalContainer, wrongColor, 0.12f)
        }
        val border = when {
            // An armed skip confirmation outranks the unchecked border.
            skipConfirm.armed && !model.lexChecked -> BorderStroke(2.dp, SKIP_COLOR)
            !model.lexChecked -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
            model.lexCorrect -> BorderStroke(2.dp, correctColor)
            soft -> BorderStroke(2.dp, SKIP_COLOR)
            else -> BorderStroke(2.dp, wrongColor)
        }
        Card(
            modifier = Modifier.fillMaxWidth().height(if (compact) 150.dp else 176.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = containerColor,
                contentColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
            border = border,
        ) {
            LexiconQuizCardBody(model, q, ruUi, SKIP_COLOR, model.lexChecked, accent)
        }
        Spacer(Modifier.height(5.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Requests focus only while an unchecked question is loaded, the model reports
            // autoFocusReady, and the quizHw panel is hidden.
            val focus = rememberAnswerAutoFocus(model.lexChecked,
                !model.lexChecked && q != null && !model.lexLoading && model.autoFocusReady && !model.quizHw.visible)
            QuizAnswerField(
                value = model.lexAnswer,
                onValueChange = { model.onAnswerChange(it) },
                placeholder = if (model.lexDirection == LexDirection.RU_TO_JP) "漢字・かな・romaji"
                    else tr("Translation in English", "Перевод на русский"),
                modifier = Modifier.weight(1f).focusRequester(focus).blockTabSwipe(model),
                enabled = !model.lexChecked && q != null,
                hintLocales = if (model.lexDirection == LexDirection.RU_TO_JP) LocaleList("ja-JP")
                    else LocaleList(if (ruUi) "ru-RU" else "en-US"),
                onDone = { if (!model.lexChecked) model.checkLexAnswer() },
                vm = model,
                answerChecked = model.lexChecked,
                checkedAction = if (showSupport) { { LexiconFeedbackChevron(fb) } } else null,
            )
            // A blank unchecked answer turns the action button into the skip path.
            val pendingSkip = !model.lexChecked && model.lexAnswer.isBlank()
            Button(
                onClick = { onLexiconAction(model, pendingSkip, skipConfirm, false) },
                modifier = Modifier.width(116.dp).height(56.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                LexiconActionButton(model, pendingSkip, skipConfirm, false)
            }
        }
        // Shares the space under the answer row. When visible it shows the feedback body;
        // otherwise it shows the test history.
        QuizFeedbackHistory(
            visible = showSupport,
            state = fb,
            accent = wrongColor,
            modifier = Modifier.weight(1f),
            feedback = {
                val mistake = if (!model.lexSkipped) model.lexMistake else null
                feedbackBody(model, mistake, model.lexLeechHelp, model.lexLeechMisses, fb)
            },
            history = { testHistoryBlock(false, model, model.lexChecked, q) },
        )
    }
    // Drawn after the Column, so these screens sit over the card area while their flags are set.
    if (model.lexLearningOpen) LexLearningScreen(model) { model.lexLearningOpen = false }
    if (model.hiddenWordsOpen) HiddenWordsScreen(model) { model.hiddenWordsOpen = false }
}

/** The revealed translation, a link to the word's card. */
@Composable
private fun LexTranslationLink(text: String, color: Color, onClick: () -> Unit) {
    // The whole width is clickable, not just the text, so a short translation is still easy to
    // tap.
    Text(text, modifier = Modifier.fillMaxWidth().padding(top = 4.dp).clickable(onClick = onClick),
        color = color, fontSize = 16.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
        maxLines = 3, overflow = TextOverflow.Ellipsis)
}

/** The feedback's dismiss icon: the close cross. */
private class Cute(val name: String)

/**
 * Returns AppIcons.closeTb whatever cute and description are given.
 */
private fun CuteIcon(cute: Cute, description: String): ImageVector = AppIcons.closeTb
