/*
 * Builds the quiz screen body from a QuizViewModel and caller-owned MutableState flags; the code
 * here only reads and flips those flags (showMenu, showFavList, showFormsDialog, feedback) inside
 * callbacks. The filters row reads the selected levels and review flags from the model and sends
 * toggles back to it. The menu changes the palette, opens the forms dialog, or writes a
 * lemma/short pair into feedback. The question area hands answers to submitQuiz, and the bottom
 * banner shows feedback until it is cleared.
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
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the conjugation quiz screen: the filters row, the dialogs, the question area
// (or its empty/loading state) and the banner for the entry picked from the menu.
@Composable
fun ConjugationQuizContentBody(
    filtersHidden: Boolean,
    model: QuizViewModel,
    levels: List<String>,
    showFavList: MutableState<Boolean>,
    pal: MockPal,
    showMenu: MutableState<Boolean>,
    strings: Strings,
    showFormsDialog: MutableState<Boolean>,
    feedback: MutableState<Pair<String, String>?>,
    palette: DictPalette,
    colorA: Long,
    colorB: Long,
    feedbackState: QuizFeedbackState?,
    hintVisible: Boolean
) {
	        // The outer Box lets the banner sit on top of the column at the bottom edge instead of
	        // being pushed below the quiz card.
	        Box(Modifier.fillMaxSize()) {
                            // Top padding falls to 0 dp when the filters are hidden;
                            // spacedBy(0.dp) leaves vertical gaps to the explicit Spacer further
                            // down.
                            Column(Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, top = if (filtersHidden) 0.dp else 2.dp, bottom =2.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
		            // Only the filters row depends on this flag; the dialogs and the question area
		            // below still render when the filters are hidden.
		            if (!filtersHidden) {
		                // Filters row: level group, bookmark chip, overflow menu.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Levels tappable Style E group
                    StyleELevelGroup(levels, model.testSelectedLevels, Modifier.weight(9f)) { model.quizToggleLevel(it) }
                    // Small star chip - toggles favorites review.
                    QuizFavFilterChip(
                        reviewActive = model.quizReviewOnly,
                        favStatus = model.quizFavStatus,
                        modifier = Modifier.weight(1.8f),
                        height = 30.dp,
                        onClickQuiz = { model.quizToggleReviewOnly() },
                        onClickTraining = { showFavList.value = true }
                    )

                    // Overflow menu: palette, forms practice, full table
                    Box {
                        // The chip is never shown as selected and serves only as the menu button;
                        // the DropdownMenu in the same Box anchors to it.
                        FilterChip(
                            selected = false,
                            onClick = { showMenu.value = true },
                            label = { Icon(Icons.Filled.MoreVert, contentDescription = null) },
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.height(30.dp),
                        )
                        // Visibility follows showMenu, and every item below sets showMenu back to
                        // false before doing its own action.
                        DropdownMenu(
                            expanded = showMenu.value,
                            onDismissRequest = { showMenu.value = false },
                            shape = RoundedCornerShape(8.dp),
                            containerColor = pal.card,
                            tonalElevation = 0.dp,
                            border = BorderStroke(1.dp, pal.border),
                        ) {
                            // The question is read once, so the full-table item and its click
                            // lambda use the same value even if the model changes.
                            val question = model.quizQuestion
                            // includeFontPadding = false removes the platform's extra font padding
                            // so the small header stays tight.
                            Text(strings.quizPalette, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), fontSize = 11.sp, color = pal.sub, fontWeight = FontWeight.Bold, style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)))
                            // Only these two palettes are offered; the one equal to
                            // model.quizPalette is drawn in the accent colour, and the rest in
                            // ink.
                            listOf(QuizPalette.CONTRASTED, QuizPalette.GREEN).forEach { p ->
                                DropdownMenuItem(text = { Text(if (p == QuizPalette.CONTRASTED) strings.quizPaletteContrasted else strings.quizPaletteGreen, color = if (model.quizPalette == p) pal.accent else pal.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))) },
                                    onClick = { model.setQuizPalette(p); showMenu.value = false })
                            }
                            // The divider separates the palette choices from the actions below it.
                            Divider(color = pal.border)
                            // This only raises showFormsDialog; the dialog itself is composed
                            // further down when that flag is true.
                            DropdownMenuItem(text = { Text(strings.quizPracticeForms, color = pal.ink) }, onClick = { showMenu.value = false; showFormsDialog.value = true })
                            // Shown only while a question exists. On click it looks up the entry
                            // whose lemma matches; if none matches, feedback stays unchanged and
                            // no banner appears.
                            if (question != null) DropdownMenuItem(text = { Text(strings.quizFullTable, color = pal.ink) }, onClick = {
                                showMenu.value = false
                                val entry = model.entries.find { it.lemma == question.lemma }
                                if (entry != null) feedback.value = question.lemma to entry.short
                            })
                        }
                    }
                }
            }

                // These dialogs sit outside the filters check, so a flag already set still shows
                // its dialog while the filters are hidden.
                if (showFormsDialog.value) {
                    // Dismissing resets the flag, which removes the dialog on the next
                    // recomposition.
                    QuizFormsDialog(model, onDismiss = { showFormsDialog.value = false })
                }
                if (showFavList.value) {
                    // Picking a list is delegated to model.selectQuizReviewList; the dialog closes
                    // only through onDismiss, which clears showFavList.
                    QuizFavListDialog(favStatus = model.quizFavStatus, onSelect = { model.selectQuizReviewList(it) }, onDismiss = { showFavList.value = false })
                }

            // Small gap under the controls row
            Spacer(Modifier.height(5.dp))

                    // No question: a message when no words match the filters, otherwise a loading spinner.
                    if (!model.quizHasQuestion) {
                        // A fixed 200 dp box keeps the empty or loading state centred at a stable
                        // height, since there is no weighted card to fill the space.
                        Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                            // quizNoWords separates "filters matched nothing" from "question still
                            // loading". The message then depends on whether review-only mode is
                            // on.
                            if (model.quizNoWords) {
                                EmptyState(if (model.quizReviewOnly) tr("No words in the selected favorites list – pick another list (long-press the bookmark chip) or turn the bookmark off.", "В выбранном списке избранного нет слов для теста – выберите другой список (долгий тап по чипу-закладке) или выключите закладку.") else tr("No words match the current filters.", "Под текущие фильтры слов не нашлось."))
                            } else {
                                // The spinner takes its colour from LocalMenuStyle rather than
                                // from pal.
                                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = LocalMenuStyle.current.accent, strokeWidth = 2.dp)
                            }
                        }
                    } else {
                        // weight(1f) gives the card all column height left after the controls;
                        // BoxWithConstraints exposes that height as maxHeight for QuizCard.
                        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // quizHasQuestion and quizQuestion are separate model reads; if the
                        // question is null here, nothing is drawn instead of failing.
                        val question = model.quizQuestion ?: return@BoxWithConstraints
                        // feedbackState drives the card. If it is null, input is enabled and hint
                        // is null; if isRight is false, input stays enabled and hint is
                        // question.short; if isRight is true, input is disabled. Using
                        // quizAttempts as the animation seed changes it with each attempt, and
                        // autoFocus needs waitingForInputFocus set while no minimize is pending.
                        QuizCard(
                            question = question,
                            recordingFile = model.quizRecordingFile,
                            isFav = model.isQuizFavorite(question.lemma),
                            onToggleFav = { model.toggleQuizFavorite(question.lemma) },
                            quizPalette = model.quizPalette,
                            onPlaySpeaker = { model.playQuizSpeaker(feel = true) },
                            interactionEnabled = !(feedbackState?.isRight ?: false),
                            onSubmitAll = { answers -> model.submitQuiz(answers) },
                            showHint = hintVisible,
                            hint = if (feedbackState == null) null else question.short,
                            hintAnimSeed = model.quizAttempts,
                            coverNeverAttempted = model.quizAttempts == 0,
                            audioMissing = model.quizAudioMissing,
                            autoFocus = !QuizVisibilitySignal.pendingMinimize && QuizVisibilitySignal.waitingForInputFocus,
                            animateIn = QuizVisibilitySignal.pendingAppear,
                            maxHeight = maxHeight,
                        )
                        }
                    }
            }
                    // Banner for the entry picked from the menu, pinned to the bottom.
                    val feedbackDialogState = feedback.value
                    // Reading feedback.value makes this composable recompose when the menu sets or
                    // the close button clears the pair.
                    if (feedbackDialogState != null) {
                        // The pair holds the lemma and the matching entry's short text, as set by
                        // the full-table menu item.
                        val (lemma, short) = feedbackDialogState
                        // align(BottomCenter) is available because this Surface is a direct child
                        // of the outer Box; padding comes before fillMaxWidth, so the banner is
                        // inset 12 dp on each side.
                        Surface(
                            modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp).fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFF2B2B33),
                            border = BorderStroke(1.dp, Color(0xFF3A3A44)),
                        ) {
			                        // This is the same Row as the imported one, written with its
			                        // full package name.
			                        androidx.compose.foundation.layout.Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
			                            // The icon is decorative only (no content description);
			                            // the text beside it carries the meaning.
			                            Icon(Icons.Filled.Info, contentDescription = null, tint = Color(0xFFCFE2FF), modifier = Modifier.size(18.dp))
				                                                    // weight(1f) lets the text take the width that is
				                                                    // left, which pushes the two buttons to the end of
				                                                    // the row.
				                                                    Text("$lemma – $short", color = Color(0xFFCFE2FF), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)))
			                            // This calls the same model method as the card's speaker
			                            // and passes no lemma, so the banner's lemma does not
			                            // choose what plays.
			                            IconButton(onClick = { model.playQuizSpeaker(feel = true) }, modifier = Modifier.size(24.dp)) {
				                                // strings.quizPlayAudio gives the button an
				                                // accessible label, unlike the decorative info icon.
				                                Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = strings.quizPlayAudio, tint = Color(0xFFCFE2FF), modifier = Modifier.size(18.dp))
			                            }
			                            // Setting feedback to null removes the banner on the next
			                            // recomposition.
			                            IconButton(onClick = { feedback.value = null }, modifier = Modifier.size(24.dp)) {
			                                // The close icon's label is a fixed text and does not
			                                // come from strings.
			                                Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color(0xFFCFE2FF), modifier = Modifier.size(16.dp))
			                            }
			                        }
                        }
                    }
        }
}
