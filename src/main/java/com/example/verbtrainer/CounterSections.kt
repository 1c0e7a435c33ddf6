/*
 * Exposes the view model's counter-section builder as a public suspending loader.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadCounterSections(): List<QuizViewModel.CounterSection> =
    buildCounterSections()
