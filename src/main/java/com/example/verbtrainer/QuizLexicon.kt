package com.example.verbtrainer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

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
