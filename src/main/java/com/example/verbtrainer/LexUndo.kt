package com.example.verbtrainer

/** Отменяемое действие: пропуск (old == null) или сброс (old — прежняя статистика слова). */
internal data class LexUndo(
    val item: QuizViewModel.LexLearningItem,
    val old: WordStatEntity?
)
