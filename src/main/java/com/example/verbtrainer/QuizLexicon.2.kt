package com.example.verbtrainer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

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
