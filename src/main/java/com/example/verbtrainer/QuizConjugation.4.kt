package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Body of the conjugation quiz card: the prompt, the answer, the cloze sentence and
// the speak controls.
@Composable
fun QuizCardContent(model: QuizViewModel, strings: Strings) {
    // Content sits at the TOP of the card; the rating badge is pinned top-end over
    // the content.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // As the first child of the Box, it draws beneath the rule, the badge and the body.
        QuizCardSakura(model.isChecked)
        // Checked mode only: the conjugation rule of the card.
        if (model.isChecked && model.quizFormRule.isNotEmpty()) {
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
        // Any kind other than VERB is rated as an adjective, keyed by the prompt's kanji.
        val rating = model.ratingOf(ratingKind, model.quizPromptKanji)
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
            // Cloze mode with no sentence falls through to the plain prompt and answer branches
            // below.
            if (model.quizMode == QuizMode.CLOZE && model.clozeSentence != null) {
                // EVERY cloze state takes the SAME three-line shape as a conjugation
                // card: the sentence, then the BASE word · reading, then the sentence
                // context.
                val parts = model.clozeSentence!!.split("＿＿＿", limit = 2)
                // Spaces are removed so the shown form matches the form searched for in
                // filledSentence below.
                val shownForm = if (model.isChecked) model.currentCorrectAnswer.replace(" ", "") else "＿＿＿"
                // Spaces are stripped from both the filled sentence and the answer, so the answer
                // text matches inside the sentence and is swapped for its spoken form. Before
                // checking, every gap is removed, so the speaker reads the sentence without the
                // blank.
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
                // The gap counts as its three characters before checking. A total of 30 gives 17sp
                // on 23sp lines, and 35 gives 15sp on 20sp lines.
                val (gapFont, gapLineH) = when {
                    shownChars > 34 -> 15.sp to 20.sp
                    shownChars > 24 -> 17.sp to 23.sp
                    else -> 20.sp to 26.sp
                }
                val tint = MaterialTheme.colorScheme.primary
                val line = androidx.compose.ui.text.buildAnnotatedString {
                    // With limit 2 only the first gap splits the sentence. A missing part becomes
                    // empty, so a sentence with no gap shows whole, followed by the form.
                    append(parts.getOrNull(0) ?: "")
                    withStyle(androidx.compose.ui.text.SpanStyle(
                        color = tint, fontWeight = FontWeight.Bold
                    )) { append(shownForm) }
                    append(parts.getOrNull(1) ?: "")
                    // The speaker rides INSIDE the text flow: on a wrapped sentence
                    // it follows the form's line instead of hanging off the row's end.
                    if (JapaneseTts.available) {
                        append(" ")
                        // The text shown in place of the speaker is the emoji; the id ties this
                        // spot to the entry in the map below.
                        appendInlineContent("spk", "🔊")
                    }
                }
                // The key must equal the id passed to appendInlineContent. The placeholder is
                // gapFont square, so the speaker steps down with the sentence.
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
                    val basePart = "${model.quizPromptKanji} · ${model.quizPromptReading}"
                    val baseColor = MaterialTheme.colorScheme.secondary
                    val baseModifier =
                        if (model.isChecked)
                            // The base word is a link only after checking; before that it is plain
                            // text.
                            Modifier.quizAnswerLink(baseColor) { model.jumpToPromptCard() }
                        else Modifier
                    Text(basePart, modifier = baseModifier,
                        color = baseColor, fontSize = 14.sp, lineHeight = 17.sp)
                    if (JapaneseTts.available) {
                        Spacer(Modifier.width(6.dp))
                        SpeakButton(
                            spoken = model.quizPromptReading, tint = MaterialTheme.colorScheme.primary, size = 18.dp
                        )
                    }
                }
                // A blank context in the current language drops the line altogether.
                val context = if (strings.lang == AppLanguage.RU) model.clozeContextRu else model.clozeContextEn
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
                // The width starts at 0 until the first layout reports it. It sets the speaker's
                // offset beside the centred word, without moving the word itself.
                val widthPx = remember { mutableStateOf(0) }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        model.quizPromptKanji,
                        fontSize = promptFont, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = promptFont,
                        onTextLayout = { recordWidth(widthPx, it) }
                    )
                    SpeakButton(
                        spoken = model.quizPromptReading, tint = MaterialTheme.colorScheme.primary, size = 26.dp,
                        modifier = Modifier.align(Alignment.Center)
                            .offset(x = speakBesideOffset(measuredWidth(widthPx), 26.dp), y = 3.dp)
                    )
                }
                if (model.showReading) Text(
                    model.quizPromptReading,
                    color = MaterialTheme.colorScheme.secondary, fontSize = 15.sp, lineHeight = 18.sp
                )
                // One line + tap-to-read: the card keeps its shape whatever the
                // hidden text turns out to be.
                if (model.showTranslation) {
                    val promptMeaning = if (strings.lang == AppLanguage.RU)
                        model.quizPromptTranslationRu else model.quizPromptTranslationEn
                    val toaster = LocalToaster.current
                    // The handler is rebuilt when the toaster or text changes. pointerInput is
                    // keyed on both, so the gesture restarts with the new handler.
                    val translationTap = remember(toaster, promptMeaning) {
                        translationTapHandler(toaster, promptMeaning)
                    }
                    Text(promptMeaning,
                        modifier = Modifier.fillMaxWidth()
                            .pointerInput(promptMeaning, translationTap),
                        fontSize = 14.sp,
                        lineHeight = 17.sp,
                        textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                }
            } else {
                // A skipped card passes null instead of a correct or incorrect verdict.
                val correctPick = if (!model.quizSkipped) model.isCorrect else null
                val answerColor = quizResultTextColor(correctPick)
                // The answer shrinks to fit instead of wrapping, and line height
                // follows the actual font.
                val answerFont = quizWordFontSize(model.currentCorrectAnswer, 38.sp)
                val answerWidth = remember { mutableStateOf(0) }
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(// Tapping the answer opens its card.
                        model.currentCorrectAnswer,
                        modifier = Modifier.quizAnswerLink(answerColor) { model.jumpToAnswerCard() },
                        color = answerColor, fontSize = answerFont,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = answerFont * 1.1f,
                        onTextLayout = { recordWidth(answerWidth, it) }
                    )
                    // The answer is spoken through formSpeech, the same conversion the cloze
                    // sentence uses for its form.
                    SpeakButton(
                        spoken = formSpeech(
                            model.currentCorrectAnswer,
                            model.quizPromptKanji,
                            model.quizPromptReading
                        ),
                        tint = MaterialTheme.colorScheme.primary, size = 24.dp,
                        modifier = Modifier.align(Alignment.Center)
                            .offset(x = speakBesideOffset(measuredWidth(answerWidth), 24.dp), y = 3.dp)
                    )
                }
                // EVERY confirmed form shows the BASE word · reading, so a learner
                // maps every form back to its base word.
                Text("${model.quizPromptKanji} · ${model.quizPromptReading}",
                    color = MaterialTheme.colorScheme.secondary, fontSize = 14.sp, lineHeight = 17.sp)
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
            // The weighted text block above takes all height the surface and spacers leave.
            Spacer(Modifier.height(6.dp))
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)) {
                QuizCardSurfaceContent(model, strings)
            }
            Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
        }
        // The flag is drawn last and outside the fading column, so it sits on top at full opacity,
        // and only once checked.
        if (model.isChecked) {
            QuizDisputeFlag(model, 0, Modifier.align(Alignment.BottomEnd))
        }
    }
}
