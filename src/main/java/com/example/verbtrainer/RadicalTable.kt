/*
 * Exposes the view model's radical-table builder as a public suspending loader.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadRadicalTable(): List<QuizViewModel.RadicalEntry> =
    buildRadicalTable()
