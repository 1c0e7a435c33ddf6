package com.example.verbtrainer

/** Число слов «в процессе» для счётчиков; русский интерфейс учитывается через uiLang. */
internal suspend fun QuizViewModel.countInProgress(reps: Int, auReps: Int): Int =
    lexProgress(reps, auReps, uiLang == AppLanguage.RU).inProgress
