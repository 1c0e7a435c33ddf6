package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * Conjugation quiz content, themed with the dictionary card palette
 * when one is available.
 */
@Composable
fun ConjugationQuizContent(
    vm: QuizViewModel,
    compact: Boolean = false,
) {
    val s = localStrings.current
    val feedby = rememberQuizFeedbackState(vm.conjLogKey(), vm.isChecked)
    // A mistake shows only after a wrong, unskipped check; a null or blank quizMistake counts as
    // none.
    val hasMistake = vm.isChecked && !vm.isCorrect && !vm.quizSkipped
    && vm.quizMistake?.isNotBlank() == true
    // Shared button bookkeeping: levels, picker toggles, hidden-undo state.
    val levels        = listOf("N5", "N4", "N3", "N2", "N1")
    // Each picker has its own open flag, so opening one menu leaves the others' state untouched.
    var levelMenuMain    by remember { mutableStateOf(false) }
    var levelMenuFloat    by remember { mutableStateOf(false) }
    var levelMenuDrawer         by remember { mutableStateOf(false) }
    var hiddenUndo  by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Auto-expire the undo hint after 4 s.
    LaunchedEffect(hiddenUndo) {
        // The effect restarts whenever hiddenUndo changes, so a newer hide cancels the pending
        // delay and gets its own full 4 s before the hint clears.
        if (hiddenUndo != null) { delay(4_000); hiddenUndo = null }
    }
    // ── Shared dictionary theme ─────────────────
    val dict = dictPalette(localAppTheme.current)
    val mockPal = mockPalette()
    val dictIsDark = localAppTheme.current == AppTheme.DARK
    val dictGreen = if (dictIsDark) androidx.compose.ui.graphics.Color(0xFF66BB6A)
                    else androidx.compose.ui.graphics.Color(0xFF2E7D32)
    val dictRed   = if (dictIsDark) androidx.compose.ui.graphics.Color(0xFFE0796F)
                    else androidx.compose.ui.graphics.Color(0xFFC62828)
    // Without a dictionary palette, the surrounding MaterialTheme colours are kept.
    val cardScheme = dict?.cardScheme ?: androidx.compose.material3.MaterialTheme.colorScheme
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
