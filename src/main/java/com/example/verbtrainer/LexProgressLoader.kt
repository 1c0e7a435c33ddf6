/*
 * Builds LexProgress from both counts, passing true exactly when uiLang is AppLanguage.RU.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.loadLexProgress(
    totalCount: Int,
    auCount: Int,
): QuizViewModel.LexProgress = lexProgress(totalCount, auCount, uiLang == AppLanguage.RU)
