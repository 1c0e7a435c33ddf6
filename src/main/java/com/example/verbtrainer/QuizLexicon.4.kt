package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
