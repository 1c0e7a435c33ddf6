package com.example.verbtrainer

/** Отменяемое действие: пропуск (old == null) или сброс (old — прежняя статистика слова). */
private data class LexUndo(
    val item: QuizViewModel.LexLearningItem,
    val old: WordStatEntity?
)
