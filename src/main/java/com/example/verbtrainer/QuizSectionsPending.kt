package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// STOPGAP (issue 8), not the project's code: QuizScreen's section `when` calls these, but their
// files (QuizLexicon.kt, QuizGrammar.kt, QuizTransitivity.kt, QuizMixed.kt) are not in the build
// yet and CounterQuizContent is declared nowhere. Each shows an empty page. Delete each one as
// its real section joins the build.

@Composable
fun GrammarPracticeSection(vm: QuizViewModel, onNavigateTab: (Int) -> Unit, compact: Boolean = false) = Box(Modifier.fillMaxSize())

@Composable
fun CounterQuizContent(vm: QuizViewModel, compact: Boolean = false) = Box(Modifier.fillMaxSize())

@Composable
fun TransitivityQuizContent(vm: QuizViewModel, compact: Boolean = false) = Box(Modifier.fillMaxSize())

@Composable
fun MixedQuizContent(vm: QuizViewModel, onNavigateTab: (Int) -> Unit) = Box(Modifier.fillMaxSize())
