package com.example.verbtrainer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row composables for the quiz forms and the hide-from-quiz control, plus the
// click handlers that flip the quiz state.

@Composable
private fun QuizFormRow(pal: MockPal, strings: Strings, verb: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("形", color = pal.acc, fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        Text(strings.quizForms, color = pal.tp, fontSize = 13.sp)
        // Takes all spare width, pushing the verb and chevron to the right edge; the 12dp minimum
        // keeps a gap when the label is long.
        Spacer(Modifier.weight(1f).widthIn(min = 12.dp))
        // One line only, so a long verb cannot make the row taller.
        Text(verb, color = pal.ts, fontSize = 11.sp, maxLines = 1)
        Text("›", color = pal.ts, fontSize = 15.sp, modifier = Modifier.padding(start = 6.dp))
    }
}

/**
 * Opening the forms also closes the panel.
 */
private fun openForms(formsVisible: MutableState<Boolean>, panelOpen: MutableState<Boolean>) {
    setFormsVisible(formsVisible, true)
    setPanelOpen(panelOpen, false)
}

private fun toggleReading(model: QuizViewModel) {
    // Passes the negation of the current flag, so each call flips it.
    model.toggleShowReading(!model.showReading)
}

private fun toggleTranslation(model: QuizViewModel) {
    model.toggleShowTranslation(!model.showTranslation)
}

@Composable
private fun HideFromQuizRow(pal: MockPal, strings: Strings) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No description, since the text beside the icon already names the action.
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
    // Read both values before the call below, which moves the quiz on, so they describe the word
    // being hidden. Any kind other than VERB is labelled "adjective".
    val kind = if (model.currentQuizKind == QuizKind.VERB) "verb" else "adjective"
    val kanji = model.quizPromptKanji
    model.hideCurrentQuizWordAndAdvance()
    setQuizPair(quizPair, kind to kanji)
    setPanelOpen(panelOpen, false)
}

private fun closeForms(formsVisible: MutableState<Boolean>) {
    setFormsVisible(formsVisible, false)
}

private fun changeFavStatus(model: QuizViewModel, it: String) {
    model.changeQuizFavStatus(it)
}

private fun closeHideDialog(hideDialogVisible: MutableState<Boolean>) {
    setHideDialogVisible(hideDialogVisible, false)
}
