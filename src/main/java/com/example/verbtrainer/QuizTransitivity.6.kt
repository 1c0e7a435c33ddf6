/*
 * Renders the transitivity quiz screen entirely from QuizViewModel state. While pools are missing
 * or not loaded, it shows a loading column with a back button and returns early. Otherwise it
 * requests a question once, then lays out a question card, an answer row and a score header above
 * a history list. The flags trChecked, trCorrect and trSkipped choose the card colours, border,
 * labels and button text. allMode decides whether the score and history use this mode's figures or
 * the all-quiz figures.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * rawKey keys the saved allMode flag, so each key value keeps its own toggle. A new key starts
 * from false.
 */
@Composable
fun TransitivityQuizContent(
    model: QuizViewModel,
    onBack: () -> Unit,
    rawKey: String = "tr"
) {
    val pools = model.pools
    // Both conditions must hold before the quiz is built. A non-null pool that is not yet marked
    // loaded still gets the loading view, and the return skips every effect and remembered value
    // below.
    if (pools == null || !model.poolsLoaded) {
        Column(
            Modifier.fillMaxSize().padding(HYPA_SPACE_LG),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(QUİZLER_YUKLENİYOR)
            Spacer(Modifier.height(HYPA_SPACE_SM))
            CircularProgressIndicator()
            Spacer(Modifier.height(HYPA_SPACE_MD))
            // This button keeps onBack reachable while loading, since the escape handler further
            // down is not composed yet.
            OutlinedButton(onBack, Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(HYPA_RADIUS_LG)) {
                Text(GERI_DON)
            }
        }
        return
    }
    val quizPalette = model.dictPalette
    // LaunchedEffect(Unit) runs once each time this point enters composition, not on
    // recomposition. Because it sits after the early return, the first question is requested only
    // once pools are loaded. It runs again if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { model.nextTransitivity() }
    val correctGreen = LocalMenuStyle.current.accent
    // Without a palette, the wrong colour falls back to a fixed red, while correctGreen always
    // comes from the menu style accent.
    val wrongRed = if (quizPalette != null) quizPalette.answerBad else Color(0xFFF44336)

    // rememberSaveable keeps the flag across configuration changes and process recreation.
    var allMode      by rememberSaveable(rawKey) { mutableStateOf(false) }

    // A one-slot array gives a mutable holder that can be read inside onTextLayout without being
    // Compose state, so writing it does not cause recomposition.
    val coordsArr = remember { arrayOf<LayoutCoordinates?>(null) }
    val state = remember { mutableStateOf<Any?>(null) }

    // The returned value is chained into the outer box's modifier, so the handler covers the whole
    // screen and calls onBack.
    val handleEscapeTap = rememberEscapeKeyTap { onBack() }

    // imePadding shrinks the box by the keyboard's height, so the answer row and history stay
    // above the keyboard.
    BoxWithConstraints(Modifier.fillMaxSize().then(handleEscapeTap).imePadding()) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
            // q may be null even after loading; the card and the answer row both check for that
            // below.
            val q = model.trQuestion

            // ── Soru kartı ──────────────────────────────────────────────────

            val confirm = rememberSkipConfirm { model.skipTransitivity() }
            val cardColor = quizPalette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
            // The branch order matters: trCorrect is tested before trSkipped, so a correct result
            // always wins. Each result tint is a 12% blend, for example lerp(cardColor,
            // correctGreen, 0.12f), which is 88% card colour and 12% green.
            val resultBase = when {
                !model.trChecked -> cardColor
                model.trCorrect  -> lerp(cardColor, correctGreen, 0.12f)
                model.trSkipped  -> lerp(cardColor, SKIP_COLOR, 0.12f)
                else             -> lerp(cardColor, wrongRed, 0.12f)
            }
            val containerColor: Color = resultBase
            // An armed skip confirmation overrides the normal border only before checking. With no
            // palette and nothing checked, the border is null.
            val cardBorder = when {
                confirm.armed && !model.trChecked -> BorderStroke(2.dp, SKIP_COLOR)
                !model.trChecked -> quizPalette?.let { BorderStroke(1.dp, it.cardBorder) }
                model.trCorrect  -> BorderStroke(2.dp, correctGreen)
                model.trSkipped  -> BorderStroke(2.dp, SKIP_COLOR)
                else             -> BorderStroke(2.dp, wrongRed)
            }
            // The height is fixed, and the inner children share it through weight, so long content
            // is fitted rather than growing the card. Elevation is 4dp only without a palette.
            Card(
                modifier = Modifier.fillMaxWidth().height(176.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = quizPalette?.cardText ?: MaterialTheme.colorScheme.onSurface),
                elevation  = CardDefaults.cardElevation(defaultElevation = if (quizPalette == null) 4.dp else 0.dp),
                border = cardBorder
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (q == null) {
                        // Soru üretilemediyse boş kart yerine bilgi metni gösterilir.
                        Column(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "Bu modda henüz uygun soru yok.",
                                style = MaterialTheme.typography.bodyLarge,
                                color = quizPalette?.cardText ?: MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(horizontal = 12.dp)
                            )
                        }
                    } else {
                        val clipboard = LocalClipboard.current
                        val coroutineScope = rememberCoroutineScope()
                        val style = LocalPronunciationSize.current
                        val qStyle  = MaterialTheme.typography.displayLarge.copy(fontSize = style.questionSp)
                        val pronStyle = pronunciationStyle(quizPalette, q.japanese, qStyle)
                        // For each laid-out paragraph, its rectangle is moved from text-local to
                        // root coordinates through the stored LayoutCoordinates and then passed to
                        // trackSegmentLayouts. While the slot holds null, the callback does
                        // nothing.
                        Text(
                            text = q.japanese,
                            style = pronStyle,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().weight(1f).wrapContentHeight(Alignment.CenterVertically),
                            onTextLayout = { r -> coordsArr[0]?.let { coords ->
                                r.multiParagraph.paragraphBounds.forEach { segRect ->
                                    trackSegmentLayouts(state, q.japanese, segRect.translate(coords.positionInRoot()))
                                } } }
                        )
                        val context = LocalContext.current
                        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                            // Tapping the romaji line speaks the Japanese text, and a long press
                            // copies it inside the composition's coroutine scope.
                            Text(
                                text = romaji(q.japanese, q.reading),
                                style = MaterialTheme.typography.titleMedium,
                                color = (quizPalette?.cardText ?: MaterialTheme.colorScheme.onSurface).copy(alpha = 0.8f),
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().pointerInput(q.japanese) {
                                    // pointerInput is keyed on q.japanese, so the gesture handler
                                    // restarts for a new question instead of keeping lambdas bound
                                    // to the previous one.
                                    detectTapGestures(onTap = { speakJapanese(context, q.japanese) },
                                        onLongPress = { coroutineScope.launch { copyText(clipboard, q.japanese) } })
                                }
                            )
                            Spacer(Modifier.height(2.dp))
                        }
                        // Hece şeridi yalnızca hece-şeritleme açıkken gösterilir.
                        if (model.trHecelerToggle && model.trShowHeceler) {
                            Spacer(Modifier.height(HYPA_SPACE_SM))
                            syllableStripForm(q.form.japanese, q.form.readingDisplay, model.trHeceDavranis, { speakJapanese(context, it) }, model.soruCetveliWidthWide)?.let { NoWrapAutoFit(it, MaterialTheme.typography.titleLarge, Modifier.fillMaxWidth()) }
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The Turkish line only speaks when the text is not blank, though a
                            // long press copies it either way.
                            NoWrapAutoFit(text = q.turkish,
                                style = MaterialTheme.typography.headlineSmall.copy(color = quizPalette?.cardTextSecondary ?: MaterialTheme.colorScheme.onSurfaceVariant),
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().pointerInput(q.turkish) {
                                    detectTapGestures(
                                        onTap = { if (q.turkish.isNotBlank()) speakTurkish(context, q.turkish) },
                                        onLongPress = {
                                            coroutineScope.launch { copyText(clipboard, q.turkish) }
                                        }
                                    )
                                })
                            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                                // Before checking, this heading and the line below show the user's
                                // own typed answer uncoloured.
                                Text(
                                    (if (model.trChecked) "Doğru cevap:" else "Cevabınız:"),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = quizPalette?.cardText ?: MaterialTheme.colorScheme.onSurface
                                )
                                // After checking, the line shows q.dictionaryForm. It is green
                                // only when trCorrect is true and red in every other checked case,
                                // skipped ones included.
                                Text(
                                    if (model.trChecked) q.dictionaryForm else model.trAnswer,
                                    style = MaterialTheme.typography.headlineMedium.copy(color = quizPalette?.cardText ?: MaterialTheme.colorScheme.onSurface),
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = if (model.trChecked) (if (model.trCorrect) correctGreen else wrongRed) else Color.Unspecified
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(6.dp))

            // ── Giriş satırı — Row + weight ile sıkışmayı önle ───────────────
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Cevap alanı için otomatik odak.
                val requester = rememberAnswerAutoFocus(
                    model.trChecked,
                    !model.trChecked && q != null && model.autoFocusReady && !model.quizHw.visible
                )
                // The field is editable only while unchecked and with a question present.
                // Auto-focus is requested only when, in addition, autoFocusReady is true and
                // quizHw is not visible.
                QuizAnswerField(
                    value = model.trAnswer, onValueChange = { model.answerChanged(it) },
                    placeholder = "漢字・かな・romaji",
                    modifier = Modifier.weight(1f).height(56.dp).focusRequester(requester).blockTabSwipe(model),
                    enabled = !model.trChecked && q != null,
                    onSubmit = { model.answerSubmitted() },
                    model = model)
                // answerBlank is always false once checked, so a checked state falls through to
                // answerSubmitted on click.
                val answerBlank = !model.trChecked && model.trAnswer.isBlank()
                val showActionButton = answerBlank && q != null
                // Click routing works as follows. If unchecked, blank and a question exists, it
                // calls confirm.tap, the helper built around skipTransitivity. If unchecked and
                // blank with no question, it does nothing. If something is typed, or the answer is
                // already checked, it calls answerSubmitted.
                Button(
                    onClick = {
                        if (showActionButton) confirm.tap()
                        else if (!answerBlank) model.answerSubmitted()
                    },
                    modifier = Modifier.width(116.dp).height(56.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LocalMenuStyle.current.accent,
                        contentColor = Color.White,
                        disabledContainerColor = LocalMenuStyle.current.accent.copy(alpha = 0.38f),
                        disabledContentColor = Color.White.copy(alpha = 0.7f)),
                    contentPadding = PaddingValues(horizontal = 4.dp)) {
                    Text(
                        when {
                            // trChecked is tested first so "Sonraki" shows regardless of the
                            // answer text. While confirm.armed is set, the blank-answer label
                            // changes and so does the card border.
                            model.trChecked -> "Sonraki"
                            answerBlank && confirm.armed -> "Emin misin?"
                            answerBlank -> "Geç"
                            else -> "Kontrol"
                        },
                        maxLines = 1
                    )
                }
            }
            // In allMode the score and history calls get null; otherwise they get 5.
            val skorMod: Int? = if (allMode) null else 5
            Spacer(Modifier.height(4.dp))
            // The two lambdas pass the current skorMod and allMode to the model, so toggling
            // allMode changes what later clicks report.
            TestHistoryHeader(
                if (allMode) model.allScore else model.trScoreShown,
                if (allMode) model.allAnswered else model.trTotalShown,
                { model.scoreClick(skorMod) },
                { model.historyToggle(allMode) },
            )
            Spacer(Modifier.height(1.dp))
            // A statKey is passed only while a question is open and unchecked; otherwise null is
            // passed. weight(1f) gives the list all the height left below the header.
            TestHistoryList(model, skorMod, if (model.trChecked || q == null) null else q.statKey, Modifier.fillMaxWidth().weight(1f))
        }
    }
}
