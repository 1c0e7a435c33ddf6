package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Card shown inside the kanji dialog. The scaffold's action raises the suggestion flag;
// the scrolling content is drawn by KanjiCardDialogBody.
@Composable
private fun KanjiCardDialogContent(
  palette: DictPalette?,
  showSuggest: MutableState<Boolean>,
  exList: List<KanjiExampleData>,
  quizViewModel: QuizViewModel,
  entity: KanjiEntity?,
  mnemonicDraft: MutableState<String>,
  card: KanjiCardData?,
  mnemonics: Map<String, KanjiMnemonicEntity>,
  kmRefresh: Int,
  isLoaded: Boolean,
  mnemonic: KanjiMnemonic?,
  mnemonicLevel: MutableState<Int>,
  onExerciseStarted: (QuizExercise) -> Unit,
  dismiss: () -> Unit,
): Unit {
  // Takes 95% of the dialog's width and 90% of its height. A null palette falls back to a white
  // background and a light fixed border.
  Card(
    modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.9f),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(
      containerColor = palette?.cardBg ?: Color.White,
    ),
    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    border = BorderStroke(1.dp, palette?.cardBorder ?: Color(0xFFF5F4ED)),
  ) {
    // The action is remembered once, so the scaffold gets the same lambda on every recomposition.
    // It keeps the showSuggest state from the first composition.
    SuggestScaffold(
      remember { { setStateTrueAction(showSuggest) } },
    ) {
      KanjiCardDialogBody(
        palette,
        exList,
        quizViewModel,
        dismiss,
        entity,
        mnemonicDraft,
        card,
        mnemonics,
        kmRefresh,
        isLoaded,
        mnemonic,
        mnemonicLevel,
        onExerciseStarted,
      )
    }
  }
}

/**
 * Only ever sets the flag to true; nothing here clears it.
 */
private fun setStateTrueAction(it: MutableState<Boolean>): Unit {
  it.value = true
}
